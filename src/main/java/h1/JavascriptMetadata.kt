package h1

/**
 * The global names profile scripts may read besides the device properties (e.g. facts about the
 * signed-in user that the app passes to scripts).
 */
class JavascriptMetadata @JvmOverloads constructor(val globalNames: Set<String> = emptySet())
