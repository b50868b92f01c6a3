package app.ui.configuration

import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl.SimpleCommissioningState

/**
 * One state of a workflow screen, driven by a [ControllerWrapper] on its controller [C].
 *
 * Entering runs [prepare], then [enter]; enter returns the state to show: this state to stay, or
 * another one to go to. The entry and exit hooks go by several names ([enter], [onEnter], [handle],
 * [apply]; [exit], [onExit], [onLeave]); each default hands on to the next name, so a state
 * overrides whichever one it likes.
 */
interface ScreenState<C : DeviceController> : ActivityCapabilities {

    fun prepare(controller: C) {}

    fun enter(controller: C): ActivityCapabilities = onEnter(controller)

    fun onEnter(controller: C): ActivityCapabilities = handle(controller)

    fun handle(controller: C): ActivityCapabilities = apply(controller)

    fun apply(controller: C): ActivityCapabilities = this

    /** Runs again while the state is shown, e.g. once a permission or the connection changed. */
    fun onRefresh(controller: C): ActivityCapabilities = enter(controller)

    /** @param onExit true when the screen is left altogether, false on a change to another state */
    fun exit(controller: C, onExit: Boolean) = onExit(controller, onExit)

    fun onExit(controller: C, onExit: Boolean) = onLeave(controller, onExit)

    fun onLeave(controller: C, onExit: Boolean) {}

    /** The state that follows once this one is done. */
    fun next(controller: C): ScreenState<C> = this

    /** The state that going back from (or re-checking) this one leads to. */
    fun resolve(controller: C): ActivityCapabilities = this

    fun onBackPressed(controller: C) {}

    /** Back leads to [resolve] where the state allows going back, else it stays. */
    @Suppress("UNCHECKED_CAST")
    fun backState(controller: DeviceController): ScreenState<*> =
        if (canGoBack()) (this as ScreenState<DeviceController>).resolve(controller) as? ScreenState<*> ?: this else this

    /** Errors, failures and running actions show in the message view, every other state in the configuration view. */
    override fun isConfigurationState(): Boolean = !isError() && !isFailure && !isActionState()

    /** Whether converter power events may change the screen while this state is shown. */
    fun allowsConverterEvents(): Boolean = true

    fun canGoBack(): Boolean = false

    /** Shown until the user acts; a lost connection doesn't leave it. */
    fun isStable(): Boolean = false

    fun isRescan(): Boolean = false

    fun isRetryable(): Boolean = false

    fun isActionState(): Boolean = false

    fun isTerminalError(): Boolean = false

    fun isRecoverable(): Boolean = false

    fun isAllowed(): Boolean = false

    val isWarningState: Boolean
        get() = false

    val isLocked: Boolean
        get() = false

    val isFailure: Boolean
        get() = false

    val isFatal: Boolean
        get() = false

    val isTerminal: Boolean
        get() = false

    /** The pages of simple commissioning, as its screen names them. */
    companion object {
        val SIMPLE_COMMISSIONING_CONFIGURATION: ScreenState<*> = SimpleCommissioningState.CONFIGURATION
        val SIMPLE_COMMISSIONING_REVIEW: ScreenState<*> = SimpleCommissioningState.REVIEW
        val WRITING: ScreenState<*> = SimpleCommissioningState.WRITING
        val SIMPLE_COMMISSIONING_SUCCESSFUL: ScreenState<*> = SimpleCommissioningState.SUCCESSFUL
        val ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE: ScreenState<*> =
            SimpleCommissioningState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE
    }
}
