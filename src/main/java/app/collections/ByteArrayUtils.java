package app.collections;

public final class ByteArrayUtils {

    /** The byte at index, or null when the array is shorter. */
    public static Byte getOrNull(int index, byte[] bytes) {
        return index >= 0 && index < bytes.length ? Byte.valueOf(bytes[index]) : null;
    }
}
