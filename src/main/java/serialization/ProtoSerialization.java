/*
 * Immutable holder of a key's serialized form. It is built only through create, which passes its
 * arguments straight to the private constructor.
 */
package serialization;

import keyproto.PrefixType;

/** A key in its serialized form; idRequirement is null for RAW keys. */
public final class ProtoSerialization {
    public final String typeUrl;
    public final byte[] value;
    public final String materialType;
    public final PrefixType prefixType;
    public final Integer idRequirement;

    private ProtoSerialization(String typeUrl, byte[] value, String materialType, PrefixType prefixType, Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.materialType = materialType;
        this.prefixType = prefixType;
        this.idRequirement = idRequirement;
    }

    /**
     * Does no checks: idRequirement is not compared with prefixType, and value is kept by
     * reference.
     */
    public static ProtoSerialization create(String typeUrl, byte[] value, String materialType, PrefixType prefixType, Integer idRequirement) {
        return new ProtoSerialization(typeUrl, value, materialType, prefixType, idRequirement);
    }
}
