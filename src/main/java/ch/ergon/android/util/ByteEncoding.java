package ch.ergon.android.util;

import com.google.common.io.BaseEncoding;

/**
 * Turns bytes into text, e.g. a key into a database passphrase.
 */
public final class ByteEncoding {

    private ByteEncoding() {
    }

    /** Lower-case hex, two characters per byte. */
    public static String encode(byte[] bytes) {
        return BaseEncoding.base16().lowerCase().encode(bytes);
    }
}
