package command;

import ble.glasses.BleBroadcaster;

import java.util.concurrent.LinkedBlockingDeque;

/** The frames waiting to be written; the broadcaster's sync task writes them in order. */
public final class CommandQueue {
    private static final CommandQueue INSTANCE = new CommandQueue();

    public final LinkedBlockingDeque<QueuedCommand> queue = new LinkedBlockingDeque<>();

    public static CommandQueue getInstance() {
        return INSTANCE;
    }

    public void add(QueuedCommand command) {
        queue.offer(command);
        BleBroadcaster broadcaster = BleBroadcaster.instance;
        if (broadcaster != null) {
            broadcaster.handler.post(broadcaster.syncTask);
        }
    }
}
