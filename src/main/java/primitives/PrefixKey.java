package primitives;

import java.util.Arrays;

/** Map key for an output prefix: equal when the bytes are equal. */
public final class PrefixKey {
    public final byte[] bytes;

    public PrefixKey(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrefixKey && Arrays.equals(bytes, ((PrefixKey) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
