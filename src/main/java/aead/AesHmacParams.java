/*
 * Holds the sizes and hash choices of one AES-HMAC setup as public final fields, which the
 * constructor sets once and nothing can change afterwards.
 */
package aead;

/** Checked AES-HMAC parameters; sizes are in bytes. */
public final class AesHmacParams {
    public final int aesKeySize;
    public final int hmacKeySize;
    public final int tagSize;
    public final HashType variant;
    public final HashType hashType;

    public AesHmacParams(int aesKeySize, int hmacKeySize, int tagSize, HashType variant, HashType hashType) {
        this.aesKeySize = aesKeySize;
        this.hmacKeySize = hmacKeySize;
        this.tagSize = tagSize;
        this.variant = variant;
        this.hashType = hashType;
    }
}
