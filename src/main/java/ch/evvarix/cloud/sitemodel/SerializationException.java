package ch.evvarix.cloud.sitemodel;

import java.io.IOException;
import java.text.ParseException;

/**
 * Signals a problem occurred during serialization or deserialization of the site model data structure.
 */
public class SerializationException extends Exception{
	/**
	 * The IOException is kept as the cause.
	 */
	public SerializationException(IOException e) {
		super(e);
	}

	public SerializationException(ParseException e) {
		super(e);
	}

	/**
	 * The string becomes the message, and no cause is set.
	 */
	public SerializationException(String innerException) {
		super(innerException);
	}
}
