package wifi;

/** Where the Wi-Fi media sync stands. */
public enum TransferState {
    IDLE,
    DOWNLOAD_LIST,
    DOWNLOAD_FILES
}
