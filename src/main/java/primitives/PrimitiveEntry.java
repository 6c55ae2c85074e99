/*
 * Keeps one primitive of a primitive set together with the key fields it was made from. All fields
 * are set once in the constructor.
 */
package primitives;

import keyproto.KeyState;
import keyproto.PrefixType;

/** One primitive of a primitive set, with the key it was made from. */
public final class PrimitiveEntry {
    public final Object fullPrimitive;
    public final Object primitive;
    public final byte[] identifier;
    public final KeyState status;
    public final PrefixType prefixType;
    public final int keyId;
    public final String typeUrl;
    public final ParsedKey key;

    /**
     * Arrays and objects are stored as given, not copied, so changing identifier later changes
     * this entry.
     */
    public PrimitiveEntry(Object fullPrimitive, Object primitive, byte[] identifier, KeyState status, PrefixType prefixType, int keyId, String typeUrl, ParsedKey key) {
        this.fullPrimitive = fullPrimitive;
        this.primitive = primitive;
        this.identifier = identifier;
        this.status = status;
        this.prefixType = prefixType;
        this.keyId = keyId;
        this.typeUrl = typeUrl;
        this.key = key;
    }
}
