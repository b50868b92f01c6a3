/*
 * Describes whether an event is logged to the cloud and which optional context string goes with
 * it.
 */
package app.device.config

/**
 * Holds the settings for logging an event to the cloud, with an optional context
 */
data class CloudEventLoggingSettings(
        val enabled: Boolean,
        val context: LoggingContext? = null) {

  interface LoggingContext {
    val value: String
  }

  data class SimpleContext(override val value: String) : LoggingContext

  companion object {
    /**
     * Shared instances without a context; as a data class, a fresh
     * CloudEventLoggingSettings(false) still equals DISABLED.
     */
    private val DISABLED = CloudEventLoggingSettings(false)
    private val ENABLED = CloudEventLoggingSettings(true)

    fun withContext(context: LoggingContext): CloudEventLoggingSettings {
      return CloudEventLoggingSettings(true, context)
    }

    /**
     * Wraps a plain string in SimpleContext; the result is always enabled.
     */
    fun withValue(context: String): CloudEventLoggingSettings {
      return withContext(SimpleContext(context))
    }

    fun disabledSettings(): CloudEventLoggingSettings {
      return DISABLED
    }

    fun getDefaultSettings(): CloudEventLoggingSettings {
      return ENABLED
    }
  }
}
