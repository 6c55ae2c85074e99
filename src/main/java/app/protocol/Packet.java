package app.protocol;

import com.google.android.gms.internal.auth.o_2;

/** One notification from the glasses: a 6-byte header (byte 1 is the command id), then the payload. */
public final class Packet extends o_2 {
    public final byte[] data;

    public Packet(byte[] data) {
        this.data = data;
    }
}
