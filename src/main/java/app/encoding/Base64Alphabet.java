/*
 * Holds one Base64 variant: the 64-character alphabet as chars and as bytes, a decode lookup
 * table, and the padding and line-length settings. Callers pack up to three input bytes into the
 * top of a 24-bit int. They encode full groups with encodeQuad or encodeQuadChars, and a last
 * group of one or two bytes with encodeTail or encodeTailChars. Each of these returns the next
 * write offset, so calls chain over one buffer.
 */
package app.encoding;

import java.util.Arrays;

/**
 * This class consolidates parameters to the Base64 class.
 */public final class Base64Alphabet {
    /**
     * The 64 character alphabet.
     */
    private final char encodeChars[] = new char[64];

    /**
     * The 64 character alphabet as bytes.
     */
    private final byte encodeBytes[] = new byte[64];

    /**
     * Translation table for decoding.
     */
    private final int decodeTable[] = new int[128];

    /**
     * Name of the alphabet, e.g. MIME, PEM or MODIFIED-FOR-URL.
     */
    final String name;

    /**
     * Should the encoding use pad characters?
     */
    final boolean padding;

    /**
     * Character to use for padding.
     */
    final char padChar;

    /**
     * Maximum line length of the encoded output.
     */
    final int lineLength;

    /**
     * Requires exactly 64 characters, each below 128, because each one indexes the 128-entry
     * decode table. A repeated character decodes to its later index.
     */
    public Base64Alphabet(String name, String alphaChars, boolean padding, char padChar, int lineLength) {
        this.name = name;
        this.padding = padding;
        this.padChar = padChar;
        this.lineLength = lineLength;
        int len = alphaChars.length();
        if (len != 64) { throw new IllegalArgumentException("Base64Alphabet length must be exactly 64 (was " + len + ")"); }
        alphaChars.getChars(0, len, this.encodeChars, 0);
        // Characters outside the alphabet decode to -1. The pad mark of -2 is set after the loop,
        // so it wins even over an alphabet entry.
        Arrays.fill(this.decodeTable, -1);
        for (int i = 0; i < len; i++) {
            this.encodeBytes[i] = (byte) this.encodeChars[i];
            this.decodeTable[this.encodeChars[i]] = i;
        }
        if (padding) {
            this.decodeTable[padChar] = -2;
        }
    }

    public Base64Alphabet(Base64Alphabet base, String name, int lineLength) {
        this(base, name, base.padding, base.padChar, lineLength);
    }

    /**
     * The alphabet and decode table come from base unchanged, so only the name, padding settings
     * and line length can differ.
     */
    public Base64Alphabet(Base64Alphabet base, String name, boolean padding, char padChar, int lineLength) {
        this.name = name;
        System.arraycopy(base.encodeBytes, 0, this.encodeBytes, 0, base.encodeBytes.length);
        System.arraycopy(base.encodeChars, 0, this.encodeChars, 0, base.encodeChars.length);
        System.arraycopy(base.decodeTable, 0, this.decodeTable, 0, base.decodeTable.length);
        this.padding = padding;
        this.padChar = padChar;
        this.lineLength = lineLength;
    }

    /**
     * Emits the 6-bit groups of b from bits 23-18 down to 5-0 and returns offset plus 4. For
     * example, bytes 0x4D 0x61 0x6E give b = 0x4D616E and indices 19, 22, 5 and 46.
     */
    public int encodeQuad(int b, byte b64data[], int offset) {
        b64data[offset++] = this.encodeBytes[(b >> 18) & 0x3f];
        b64data[offset++] = this.encodeBytes[(b >> 12) & 0x3f];
        b64data[offset++] = this.encodeBytes[(b >> 6) & 0x3f];
        b64data[offset++] = this.encodeBytes[b & 0x3f];
        return offset;
    }

    public int encodeQuadChars(int b, char b64data[], int offset) {
        b64data[offset++] = this.encodeChars[(b >> 18) & 0x3f];
        b64data[offset++] = this.encodeChars[(b >> 12) & 0x3f];
        b64data[offset++] = this.encodeChars[(b >> 6) & 0x3f];
        b64data[offset++] = this.encodeChars[b & 0x3f];
        return offset;
    }

    /**
     * Any numBytes other than 2 is handled as 1. Padded output is always four characters: byte
     * 0x4D gives indices 19 and 16 followed by two pad characters. Unpadded output is three or two
     * characters, and the offset advances by that count.
     */
    public int encodeTail(int b, int numBytes, byte b64data[], int offset) {
        b64data[offset] = this.encodeBytes[(b >> 18) & 0x3f];
        b64data[offset + 1] = this.encodeBytes[(b >> 12) & 0x3f];
        if (this.padding) {
            b64data[offset + 2] = (numBytes == 2) ? this.encodeBytes[(b >> 6) & 0x3f] : (byte) this.padChar;
            b64data[offset + 3] = (byte) this.padChar;
            offset += 4;
        } else { // No padding
            if (numBytes == 2) {
                b64data[offset + 2] = this.encodeBytes[(b >> 6) & 0x3f];
                offset += 3;
            } else { // numBytes == 1.
                offset += 2;
            }
        }
        return offset;
    }

    /**
     * Same rules as encodeTail, but writes chars.
     */
    public int encodeTailChars(int b, int numBytes, char b64data[], int offset) {
        b64data[offset] = this.encodeChars[(b >> 18) & 0x3f];
        b64data[offset + 1] = this.encodeChars[(b >> 12) & 0x3f];
        if (this.padding) {
            b64data[offset + 2] = (numBytes == 2) ? this.encodeChars[(b >> 6) & 0x3f] : this.padChar;
            b64data[offset + 3] = this.padChar;
            offset += 4;
        } else { // No padding
            if (numBytes == 2) {
                b64data[offset + 2] = this.encodeChars[(b >> 6) & 0x3f];
                offset += 3;
            } else { // numBytes == 1.
                offset += 2;
            }
        }
        return offset;
    }

    public int getLineLength() {
        return this.lineLength;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
