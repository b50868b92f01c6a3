package app.encoding;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An {@link XMLStreamWriter} that can also write typed values and attributes.
 */
public interface TypedXmlStreamWriter extends XMLStreamWriter {

    /**
     * Writes the given value to the output.
     *
     * @param v The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeInt(int v) throws XMLStreamException;

    /**
     * Writes the given value to the output.
     *
     * @param v The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBigInteger(BigInteger v) throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBooleanAttribute(String prefix, String namespaceURI, String localName, boolean value) throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeDoubleAttribute(String prefix, String namespaceURI, String localName, double value) throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param base64       The base-64 encoding to use for this value.
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBase64Attribute(Base64Alphabet base64, String prefix, String namespaceURI, String localName, byte[] value)
            throws XMLStreamException;

    /**
     * Writes the given value for this element to the output.
     *
     * @param b      The base-64 encoding to use for this value.
     * @param value  The data to base-64 encode for writing.
     * @param offset The offset to the first byte to read.
     * @param len    The number of bytes to read.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBase64(Base64Alphabet b, byte[] value, int offset, int len) throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeIntAttribute(String prefix, String namespaceURI, String localName, int value) throws XMLStreamException;

    /**
     * Writes the given value to the output.
     *
     * @param v The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBigDecimal(BigDecimal v) throws XMLStreamException;

    /**
     * Writes the given value to the output.
     *
     * @param v The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeFloat(float v) throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeFloatAttribute(String prefix, String namespaceURI, String localName, float value) throws XMLStreamException;

    /**
     * Writes the given value to the output.
     *
     * @param v The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeDouble(double v) throws XMLStreamException;

    /**
     * Writes the given value to the output.
     *
     * @param value The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBoolean(boolean value) throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeLongAttribute(String prefix, String namespaceURI, String localName, long value) throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBigDecimalAttribute(String prefix, String namespaceURI, String localName, BigDecimal value)
            throws XMLStreamException;

    /**
     * Writes the given attribute to the output.
     *
     * @param prefix       The prefix used for the name of the attribute.
     * @param namespaceURI The name of the namespace associated with the attribute.
     * @param localName    The local part of the name of the attribute.
     * @param value        The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeBigIntegerAttribute(String prefix, String namespaceURI, String localName, BigInteger value)
            throws XMLStreamException;

    /**
     * Writes the given value to the output.
     *
     * @param v The value to write.
     * @throws XMLStreamException If an error occurred while writing to the output.
     */
    void writeLong(long v) throws XMLStreamException;

}
