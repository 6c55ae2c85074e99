package app.util;

public final class ByteUtils {

    /** The bytes as an unsigned big-endian number, e.g. {0xFF} gives 255. */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 255);
        }
        return value;
    }
}
