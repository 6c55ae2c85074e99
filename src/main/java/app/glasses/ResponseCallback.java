package app.glasses;

/** Marks what a command sent to the glasses was for; 4 is the Wi-Fi error reply. */
public final class ResponseCallback {
    public final int kind;

    public ResponseCallback(int kind) {
        this.kind = kind;
    }
}
