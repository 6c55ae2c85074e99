package command;

/** One frame waiting to be written to the glasses. */
public final class QueuedCommand {
    public final int sequence;
    public final byte[] data;

    public QueuedCommand(int sequence, byte[] data) {
        this.sequence = sequence;
        this.data = data;
    }
}
