package aead;

/** Hash of the HMAC part; its output length bounds the tag size. */
public enum HashType {
    SHA1,
    SHA224,
    SHA256,
    SHA384,
    SHA512
}
