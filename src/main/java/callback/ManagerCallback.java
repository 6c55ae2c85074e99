package callback;

/** A callback of the BLE link: kind 0 is the broadcaster's and holds the file transfer, kind 1 an operation's. */
public final class ManagerCallback {
    public final int kind;
    public final Object owner;
    public Object transfer;

    public ManagerCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
