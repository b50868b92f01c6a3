package app.text

/**
 * Inserts the count into a text with one %d placeholder, e.g. "%d reports pending" and 3 give
 * "3 reports pending".
 */
fun formatCount(text: String, count: Int): CharSequence = String.format(text, count)
