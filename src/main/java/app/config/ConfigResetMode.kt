package app.config

/**
 * What the reset-and-restart screen does to the device: reset its configuration, or restart it.
 */
enum class ConfigResetMode {
    RESET,
    RESTART,
}
