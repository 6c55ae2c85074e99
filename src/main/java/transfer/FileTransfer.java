package transfer;

import app.glasses.FileCallback;

import com.google.android.gms.internal.auth.TransferIo;

import java.util.ArrayList;

/** The state of one multi-packet reply from the glasses, reassembled by GattCallback. */
public final class FileTransfer {
    public FileCallback callback;
    public final ArrayList<String> items = new ArrayList<>();
    public int sequence;
    public int totalCount;
    public int receivedCount;
    public byte[] buffer;
    // nothing is pending until a reply starts
    public boolean plateReceivedFinished = true;
    public boolean temperatureReceivedFinished = true;
    public boolean temperatureOnceReceivedFinished = true;
    public boolean receiving;

    public FileTransfer(FileCallback callback) {
        this.callback = callback;
    }

    /**
     * A frame of the glasses' protocol: 0xBC, the command, the payload length (16-bit little
     * endian), the payload's CRC-16/MODBUS (little endian), then the payload (none when null).
     */
    public static byte[] buildCommand(int command, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= payload[i] & 255;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        byte[] frame = new byte[6 + length];
        frame[0] = (byte) 0xBC;
        frame[1] = (byte) command;
        frame[2] = (byte) length;
        frame[3] = (byte) (length >> 8);
        frame[4] = (byte) crc;
        frame[5] = (byte) (crc >> 8);
        if (length > 0) {
            System.arraycopy(payload, 0, frame, 6, length);
        }
        return frame;
    }

    /** The items of a reassembled 0x30 reply: length-prefixed UTF-8 names, no count. */
    public static void onReceiveComplete(FileTransfer transfer, byte[] buffer) {
        transfer.items.clear();
        transfer.items.addAll(TransferIo.names(buffer, 0, Integer.MAX_VALUE));
    }

    /** Drops whatever reply was in progress. */
    public void cancel() {
        buffer = null;
        totalCount = 0;
        receivedCount = 0;
        plateReceivedFinished = true;
        temperatureReceivedFinished = true;
        temperatureOnceReceivedFinished = true;
        receiving = false;
    }
}
