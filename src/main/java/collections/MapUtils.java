package collections;

import core.NamedValue;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {

    /** A map of the pairs in their given order; a later pair replaces an earlier one with the same name. */
    public static Map<String, Object> mapOf(NamedValue... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (NamedValue pair : pairs) {
            map.put(pair.name, pair.value);
        }
        return map;
    }
}
