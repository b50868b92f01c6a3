package ch.evvarix.nfcapp.ui.activities

/**
 * What the screens ask of a state, beyond the flags of [ActivityCapabilities] (which extends this).
 * Every flag defaults to false, so a state answers true only for what it overrides.
 */
interface UiState {
    /** A state of the Bluetooth NFC converter (off, power saving, updating). */
    fun isConverterState(): Boolean = false

    /** A converter state that still lets the user leave the screen. */
    fun isExitAllowed(): Boolean = false

    /** Shown in the configuration view rather than in the message view. */
    fun isConfigurationState(): Boolean = false

    fun isCustomState(): Boolean = false

    fun isStatusShown(): Boolean = false

    fun isSuccess(): Boolean = false

    /** An overlay shown over the configuration; back returns from it. */
    fun isOverlay(): Boolean = false

    /** The workflow has ended; leaving disconnects cleanly. */
    fun isFinished(): Boolean = false

    /** Communication runs; the screen is kept on. */
    val isInProgress: Boolean
        get() = false

    /** The user can't act until the state ends. */
    val isBlocking: Boolean
        get() = false

    /** Settings may not be changed in this state. */
    val isRestricted: Boolean
        get() = false

    val isErrorState: Boolean
        get() = false

    /** An error found on the configuration read before the workflow started. */
    val isInitialErrorState: Boolean
        get() = false
}
