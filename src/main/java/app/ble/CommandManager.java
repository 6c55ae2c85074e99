package app.ble;

import app.glasses.ResponseCallback;
import app.protocol.Packet;

import command.CommandQueue;
import command.QueuedCommand;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import transfer.FileTransfer;

/** Sends commands to the glasses and dispatches their notifications: a frame starts with 0xBC, then its command id. */
public final class CommandManager {
    private static CommandManager instance;

    /** The listener of one command id; a packet of any other id goes to every listener. */
    public final Map<Integer, PacketListener> handlers = new ConcurrentHashMap<>();
    public final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    public int channel;

    /** The newest manager is the one that getInstance gives. */
    public CommandManager() {
        instance = this;
    }

    public static CommandManager getInstance() {
        return instance;
    }

    public static byte[] buildCommand(int command, byte[] payload) {
        return FileTransfer.buildCommand(command, payload);
    }

    /** Queues the bytes as they are for writing to the glasses. */
    public void send(byte[] data, ResponseCallback callback) {
        CommandQueue.getInstance().add(new QueuedCommand(channel, data));
    }

    public void onNotify(byte[] data) {
        if (data == null) {
            return;
        }
        int command = data.length > 1 && data[0] == (byte) 0xBC ? data[1] & 255 : -1;
        Packet packet = new Packet(data);
        PacketListener handler = handlers.get(command);
        if (handler != null) {
            handler.dispatch(command, packet);
            return;
        }
        for (PacketListener listener : listeners) {
            listener.dispatch(command, packet);
        }
    }
}
