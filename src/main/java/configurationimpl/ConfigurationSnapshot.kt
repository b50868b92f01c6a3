package configurationimpl

/**
 * A configuration that can describe itself in one text, for logs.
 */
interface ConfigurationSnapshot {
    fun describe(): String
}
