package app.protocol;

import com.google.android.gms.internal.auth.FrameBytes;

/** One notification from the glasses: a 6-byte header (byte 1 is the command id), then the payload. */
public final class Packet extends FrameBytes {
    public final byte[] data;

    public Packet(byte[] data) {
        this.data = data;
    }
}
