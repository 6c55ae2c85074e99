package download;

/** One file to download from the glasses. */
public final class DownloadTask {
    public final String url;
    public final String name;
    /** Failed attempts so far. */
    public int failures;

    public DownloadTask(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
