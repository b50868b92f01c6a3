package javascript

/**
 * A profile script that failed: it did not compile, threw, or returned nothing usable.
 */
class JavaScriptException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
