package app.ui.configuration

/**
 * Phases of a workflow screen before any of its own states is shown.
 */
enum class ConfigurationPhase : ScreenState<DeviceController> {
    /** No state entered yet. */
    INIT
}
