package app.encoding;

/**
 * Predefined Base64 alphabets.
 */
public final class Base64 {

    /**
     * This is the MIME base 64 alphabet.
     */
    public static final Base64Alphabet MIME = new Base64Alphabet("MIME", // name
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", // Alphabet for Base64
            true, // Add padding?
            '=', // Padding char
            76); // Line length

    /**
     * This is the MIME without any linefeeds base 64 alphabet.
     */
    public static final Base64Alphabet MIME_NO_LINEFEEDS = new Base64Alphabet(MIME, "MIME-NO-LINEFEEDS", Integer.MAX_VALUE);

    /**
     * This is the PEM base 64 alphabet. It is pretty much like the MIME alphabet differing is the line length.
     */
    public static final Base64Alphabet PEM = new Base64Alphabet(MIME, "PEM", true, '=', 64);

    /**
     * Static fields initialize in textual order, so MIME must stay above the alphabets built from
     * it. URL_SAFE has no padding, and its pad character 0 is never written.
     */
    public static final Base64Alphabet URL_SAFE;

    static {
        // Prepare modified for URL
        StringBuffer mu = new StringBuffer("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
        // Only the two symbol characters change, and every other index keeps its MIME character.
        mu.setCharAt(mu.indexOf("+"), '-');
        mu.setCharAt(mu.indexOf("/"), '_');
        // MODIFIED_FOR_URL
        URL_SAFE = new Base64Alphabet("MODIFIED-FOR-URL", mu.toString(), false, (char) 0, Integer.MAX_VALUE);
    }

    /**
     * This returns the same shared instance as MIME.
     */
    public static Base64Alphabet getMime() {
        return MIME;
    }
}
