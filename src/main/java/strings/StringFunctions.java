package strings;

public final class StringFunctions {

    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    /** Bit 2 of mask says the start index is defaulted (search from the end), bit 4 that case is not ignored. */
    public static int lastIndexOf(String text, String part, int startIndex, int mask) {
        return (mask & 2) != 0 ? text.lastIndexOf(part) : text.lastIndexOf(part, startIndex);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean isBlank(String text) {
        return text.chars().allMatch(Character::isWhitespace);
    }
}
