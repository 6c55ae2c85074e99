package keyproto;

/** One key of a keyset: its data, state, id and output prefix type. */
public record KeyEntry(KeyData keyData, KeyState status, int keyId, PrefixType prefixType) {

    /** The serialized key: type URL, key bytes and material type. */
    public record KeyData(String typeUrl, byte[] value, String materialType) {
    }
}
