/*
 * Limits inserted text to characters the chosen charset can encode. filter first tests the whole
 * inserted range at once; if it all encodes, returning null tells Android to accept the input
 * unchanged.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Filters input based on a charset encoder.
 */
public final class CharsetInputFilter implements InputFilter {
	public static final CharsetInputFilter LATIN1_FILTER = new CharsetInputFilter("ISO-8859-1");
	public static final CharsetInputFilter ASCII_FILTER = new CharsetInputFilter("ASCII");

	private final CharsetEncoder encoder;

	private CharsetInputFilter(String charset) {
		this(Charset.forName(charset));
	}

	private CharsetInputFilter(Charset charset) {
		encoder = charset.newEncoder();
	}

	public static InputFilter forCharset(Charset charset) {
		return new CharsetInputFilter(charset);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (encoder.canEncode(source.subSequence(start, end))) {
			return null;
		} else {
			// Otherwise the range is rebuilt character by character, e.g. inserting "aé" into an
			// ASCII_FILTER field yields "a". The plain String drops any spans.
			StringBuffer buffer = new StringBuffer();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (encoder.canEncode(c)) {
					buffer.append(c);
				}
			}
			return buffer.toString();
		}
	}
}
