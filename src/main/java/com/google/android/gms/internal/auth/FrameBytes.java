package com.google.android.gms.internal.auth;

import java.io.Closeable;

/** The project's byte helpers for frames from the glasses; Packet extends it. */
public class FrameBytes {

    /** Upper-case hex, one space between bytes, e.g. "BC 35 00". */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", b & 255));
        }
        return text.toString();
    }

    /** The little-endian 16-bit length at offset, e.g. the payload length at offset 2 of a frame. */
    public static int uint16At(int offset, byte[] data) {
        return (data[offset] & 255) | (data[offset + 1] & 255) << 8;
    }

    /** Closes after a failure, keeping the close error as suppressed by the first one. */
    public static void closeAfterFailure(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            if (cause != null && cause != closeError) {
                cause.addSuppressed(closeError);
            }
        }
    }
}
