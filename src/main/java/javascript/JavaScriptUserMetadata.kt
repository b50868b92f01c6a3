package javascript

/**
 * Facts about the signed-in user that workflows pass to profile scripts, by variable name.
 */
class JavaScriptUserMetadata @JvmOverloads constructor(val values: Map<String, Any?> = emptyMap())
