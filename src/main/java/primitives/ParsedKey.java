package primitives;

import serialization.ProtoSerialization;

/** A key as the serialization registry parsed it. */
public final class ParsedKey {
    /** Output prefix of RAW keys: none. */
    public static final byte[] RAW_PREFIX = new byte[0];

    public final ProtoSerialization serialization;

    public ParsedKey(ProtoSerialization serialization) {
        this.serialization = serialization;
    }
}
