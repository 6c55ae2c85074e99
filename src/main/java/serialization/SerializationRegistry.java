package serialization;

import primitives.ParsedKey;

/** Turns serialized keys into parsed keys; no typed parsers are registered, so each key is kept as serialized. */
public final class SerializationRegistry {
    public static final SerializationRegistry INSTANCE = new SerializationRegistry();

    public ParsedKey parseKey(ProtoSerialization serialization) {
        return new ParsedKey(serialization);
    }
}
