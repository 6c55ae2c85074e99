/*
 * Tests ShareHandler in two roles: as a builder that files primitives under output-prefix groups
 * and keeps one primary, and as a builder of AES-with-HMAC parameters. The key-set tests share a
 * group map and an entry list with the handler, so after each addPrimitive call they read results
 * straight from those collections. The parameter tests build fresh handlers from five nullable
 * values and check both the values built and the exact message for each missing or oversized one.
 */
package app.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import aead.AesHmacParams;
import aead.HashType;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import keyproto.KeyEntry;
import keyproto.KeyState;
import keyproto.PrefixType;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import primitives.PrefixKey;
import primitives.PrimitiveEntry;

public class ShareHandlerKeysTest {
    /**
     * Shared with the handler under test: addPrimitive files each entry here under its prefix key,
     * and group() reads from it.
     */
    private final ConcurrentHashMap<PrefixKey, List<PrimitiveEntry>> groups = new ConcurrentHashMap<>();
    private final ArrayList<PrimitiveEntry> entries = new ArrayList<>();
    /**
     * A handler made with a null group map, as in the rejection test, refuses addPrimitive as if
     * already built.
     */
    private final ShareHandler set = new ShareHandler(null, groups, entries, null, null);

    private static KeyEntry key(int id, PrefixType type, KeyState state) {
        // Every key has the same type URL and one-byte value, so the tests differ only in id,
        // prefix type and state.
        return new KeyEntry(new KeyEntry.KeyData("type.example/AesGcmKey", new byte[]{9}, "SYMMETRIC"), state, id, type);
    }

    private static KeyEntry key(int id, PrefixType type) {
        return key(id, type, KeyState.ENABLED);
    }

    /**
     * Turns the ints into a prefix key and lists each entry's fullPrimitive in stored order; with
     * no ints it reads the empty-prefix group, and a missing group makes get return null so the
     * stream call throws.
     */
    private List<Object> group(int... prefix) {
        byte[] bytes = new byte[prefix.length];
        for (int i = 0; i < prefix.length; i++) {
            bytes[i] = (byte) prefix[i];
        }
        return groups.get(new PrefixKey(bytes)).stream().map(e -> e.fullPrimitive).collect(Collectors.toList());
    }

    private static void fails(Class<? extends Throwable> type, String message, ThrowingRunnable call) {
        // Checks both the exception type and its exact message.
        assertEquals(message, assertThrows(type, call).getMessage());
    }

    @Test
    public void addPrimitiveMakesPrefixesAndKeepsThePrimary() throws Exception {
        // Id 258 is 0x00000102, so the TINK prefix is 1 followed by the big-endian bytes 0, 0, 1,
        // 2; the RAW key below gets the empty prefix.
        set.addPrimitive("tink", null, key(258, PrefixType.TINK), true);
        set.addPrimitive("raw", "p", key(7, PrefixType.RAW), false);
        assertEquals(List.of("tink"), group(1, 0, 0, 1, 2));
        assertEquals(List.of("raw"), group());
        PrimitiveEntry tink = entries.get(0);
        // Only the call passing true becomes the handler's primary state.
        assertSame(tink, set.state);
        assertEquals(Integer.valueOf(258), tink.key.serialization.idRequirement);
        // The RAW entry carries no id requirement, while the TINK entry keeps 258.
        assertNull(entries.get(1).key.serialization.idRequirement);
    }

    @Test
    public void addPrimitiveRejectsBadCalls() throws Exception {
        Class<GeneralSecurityException> bad = GeneralSecurityException.class;
        // The first three failures add no entry, but the refused second primary is still stored,
        // so entries ends at two while the state stays on "first".
        fails(bad, "only ENABLED key is allowed", () -> set.addPrimitive("p", null, key(1, PrefixType.TINK, KeyState.DISABLED), false));
        fails(bad, "at least one of the `fullPrimitive` or `primitive` must be set", () -> set.addPrimitive(null, null, key(1, PrefixType.TINK), false));
        fails(bad, "unknown output prefix type", () -> set.addPrimitive("p", null, key(1, PrefixType.UNKNOWN), false));
        set.addPrimitive("first", null, key(1, PrefixType.TINK), true);
        fails(IllegalStateException.class, "you cannot set two primary primitives", () -> set.addPrimitive("second", null, key(2, PrefixType.TINK), true));
        assertEquals("first", ((PrimitiveEntry) set.state).fullPrimitive);
        assertEquals(2, entries.size());
        ShareHandler built = new ShareHandler(null, null, new ArrayList(), null, null);
        fails(IllegalStateException.class, "addPrimitive cannot be called after build", () -> built.addPrimitive("p", null, key(1, PrefixType.TINK), false));
    }

    @Test
    public void keysWithOnePrefixShareAGroupInInsertionOrder() throws Exception {
        // Grouping goes by prefix bytes, not by key: id 5 under TINK leads with 1, under LEGACY or
        // CRUNCHY with 0, and both RAW keys share the empty prefix, which gives three groups, each
        // in insertion order.
        set.addPrimitive("a", null, key(5, PrefixType.TINK), false);
        set.addPrimitive("b", null, key(5, PrefixType.LEGACY), false);
        set.addPrimitive("c", null, key(5, PrefixType.TINK), false);
        set.addPrimitive("d", null, key(5, PrefixType.CRUNCHY), false);
        set.addPrimitive("e", null, key(1, PrefixType.RAW), false);
        set.addPrimitive("f", null, key(2, PrefixType.RAW), false);
        assertEquals(List.of("a", "c"), group(1, 0, 0, 0, 5));
        assertEquals(List.of("b", "d"), group(0, 0, 0, 0, 5));
        assertEquals(List.of("e", "f"), group());
        assertEquals(3, groups.size());
    }

    @Test
    public void buildParametersKeepsValuesAndNamesWhatIsUnset() throws Exception {
        // Argument order is AES key size, HMAC key size, tag size, hash type, variant, as the
        // assertions read them back.
        AesHmacParams params = new ShareHandler(16, 32, 16, HashType.SHA256, HashType.SHA1).buildParameters();
        assertEquals(List.of(16, 32, 16), List.of(params.aesKeySize, params.hmacKeySize, params.tagSize));
        assertSame(HashType.SHA256, params.hashType);
        assertSame(HashType.SHA1, params.variant);
        Class<GeneralSecurityException> bad = GeneralSecurityException.class;
        // Each null is reported by name; only one is null per call, so the order of the checks is
        // not exercised.
        fails(bad, "AES key size is not set", () -> new ShareHandler(null, 32, 16, HashType.SHA256, HashType.SHA1).buildParameters());
        fails(bad, "HMAC key size is not set", () -> new ShareHandler(16, null, 16, HashType.SHA256, HashType.SHA1).buildParameters());
        fails(bad, "tag size is not set", () -> new ShareHandler(16, 32, null, HashType.SHA256, HashType.SHA1).buildParameters());
        fails(bad, "hash type is not set", () -> new ShareHandler(16, 32, 16, null, HashType.SHA1).buildParameters());
        fails(bad, "variant is not set", () -> new ShareHandler(16, 32, 16, HashType.SHA256, null).buildParameters());
    }

    @Test
    public void tagSizeIsBoundedByEachHash() throws Exception {
        // Indexed by HashType ordinal, so the order must follow the enum's declaration; each limit
        // is accepted and one more is refused.
        int[] limits = {20, 28, 32, 48, 64};
        for (HashType hash : HashType.values()) {
            int limit = limits[hash.ordinal()];
            assertEquals(limit, new ShareHandler(16, 32, limit, hash, hash).buildParameters().tagSize);
            // For a limit of 32 the message reads "Invalid tag size in bytes 33; can be at most 32
            // bytes for" followed by the hash's toString.
            fails(GeneralSecurityException.class, "Invalid tag size in bytes " + (limit + 1) + "; can be at most " + limit + " bytes for " + hash,
                    () -> new ShareHandler(16, 32, limit + 1, hash, hash).buildParameters());
        }
    }
}
