package util;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The first maxWidth characters of the text (all of it when shorter); null stays null. */
    public static String truncate(String text, int maxWidth) {
        if (text == null || text.length() <= maxWidth) {
            return text;
        }
        return text.substring(0, maxWidth);
    }
}
