/*
 * Holds a JavaScript function body as a string that Jackson reads from and writes as a bare JSON
 * string. It finds the free variables the body reads with a single hand-written scan. The scan
 * skips comments, string literals and numbers, and keeps identifiers that are not in KEYWORDS and
 * do not follow a dot. getSubsetOfVariablesUsedInFunction reruns that scan and keeps only the
 * caller's names it found. Two instances are equal exactly when their script text is equal.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * A function body in JavaScript taken from a UI or device profile, e.g. `return Vnom > 0;`.
 * The device properties (and other inputs) it reads are its free variables.
 */
class JavaScriptFunction @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(
    @get:JsonValue val script: String
) {

    /**
     * The names the script reads as variables: identifiers outside strings and comments that are
     * neither keywords nor members accessed with a dot.
     */
    fun determineUsedVariables(): Set<String> {
        // Keeps names in first-use order with repeats collapsed; for `return Vnom > 0 &&
        // Math.max(a, b) > x.y;` the result is Vnom, a, b, x, since return and Math are keywords
        // and max and y follow a dot.
        val names = LinkedHashSet<String>()
        var i = 0
        val s = script
        while (i < s.length) {
            val c = s[i]
            when {
                c == '/' && i + 1 < s.length && s[i + 1] == '/' -> {
                    // Stops on the newline without consuming it; the else branch then steps over
                    // it.
                    while (i < s.length && s[i] != '\n') i++
                }
                c == '/' && i + 1 < s.length && s[i + 1] == '*' -> {
                    val end = s.indexOf("*/", i + 2)
                    // An unclosed block comment swallows the rest of the script.
                    i = if (end < 0) s.length else end + 2
                }
                c == '"' || c == '\'' || c == '`' -> {
                    i++
                    while (i < s.length && s[i] != c) {
                        // A backslash skips the next character, so an escaped quote does not end
                        // the literal; an unclosed literal runs to the end, and the increment
                        // after the loop leaves i past the length, which ends the outer loop.
                        if (s[i] == '\\') i++
                        i++
                    }
                    i++
                }
                Character.isJavaIdentifierStart(c) -> {
                    val start = i
                    while (i < s.length && Character.isJavaIdentifierPart(s[i])) i++
                    val name = s.substring(start, i)
                    if (!isMemberAccess(s, start) && name !in KEYWORDS) {
                        names.add(name)
                    }
                }
                Character.isDigit(c) -> {
                    // Consuming letters and dots along with the digits keeps the x and F in 0x1F,
                    // or the e in 1e5, from being read as names.
                    while (i < s.length && (Character.isLetterOrDigit(s[i]) || s[i] == '.')) i++
                }
                else -> i++
            }
        }
        return names
    }

    /**
     * Those of the given names that the script reads.
     */
    fun getSubsetOfVariablesUsedInFunction(names: Collection<String>): Set<String> {
        val used = determineUsedVariables()
        // The result follows the order of names, not of the script, and the script is rescanned on
        // every call.
        return names.filterTo(LinkedHashSet()) { it in used }
    }

    override fun equals(other: Any?): Boolean = other is JavaScriptFunction && other.script == script

    override fun hashCode(): Int = script.hashCode()

    override fun toString(): String = script

    private fun isMemberAccess(s: String, start: Int): Boolean {
        var j = start - 1
        // Whitespace between the dot and the name is skipped, so in `a . b` the b still counts as
        // a member.
        while (j >= 0 && s[j].isWhitespace()) j--
        return j >= 0 && s[j] == '.'
    }

    companion object {
        private val KEYWORDS = setOf(
            "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do",
            "else", "export", "extends", "false", "finally", "for", "function", "if", "import", "in",
            "instanceof", "let", "new", "null", "return", "super", "switch", "this", "throw", "true", "try",
            "typeof", "undefined", "var", "void", "while", "with", "yield", "NaN", "Infinity",
            "Math", "Number", "String", "Boolean", "Array", "Object", "JSON", "parseInt", "parseFloat",
            "isNaN", "isFinite", "Date", "RegExp"
        )
    }
}
