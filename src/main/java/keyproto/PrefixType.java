package keyproto;

/** Output prefix of a key; the ordinals are what ShareHandler.addPrimitive switches on. */
public enum PrefixType {
    UNKNOWN,
    TINK,
    LEGACY,
    RAW,
    CRUNCHY
}
