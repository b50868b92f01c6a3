/*
 * Infix helpers compare primitive arrays element by element through java.util.Arrays.equals. That
 * call accepts null on either side: two nulls are equal, and one null against an array is not.
 */
package arrays

internal infix fun ShortArray?.contentEquals(other: ShortArray?): Boolean = java.util.Arrays.equals(this, other)

internal infix fun IntArray?.contentEquals(other: IntArray?): Boolean = java.util.Arrays.equals(this, other)

internal infix fun ByteArray?.contentEquals(other: ByteArray?): Boolean = java.util.Arrays.equals(this, other)

internal infix fun LongArray?.contentEquals(other: LongArray?): Boolean = java.util.Arrays.equals(this, other)
