package util

/**
 * A copy of this list, or null when there is none.
 */
fun <T> List<T>?.toListOrNull(): List<T>? = this?.toList()
