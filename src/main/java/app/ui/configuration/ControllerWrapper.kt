package app.ui.configuration

import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * Runs the [ScreenState]s of a workflow screen on its [controller]: leaves the current state,
 * enters the new one and follows the state it hands on to, then shows the result.
 */
class ControllerWrapper(private val controller: DeviceController) {

    private var stopped = false

    private var current: ScreenState<*> = ConfigurationPhase.INIT

    private var entering = false

    /** A change asked for while a state was being entered: it follows once that entry returns. */
    private var pending: ScreenState<*>? = null

    /** The state entered last. Setting it changes to that state. */
    @set:JvmName("assignState")
    var state: ScreenState<*>
        get() = current
        set(value) {
            changeState(value)
        }

    /** The current state if it is one that checks the MID permission. */
    val permissionState: ScreenState<*>
        get() = state

    fun currentState(): ScreenState<*> = state

    fun start(initialState: ScreenState<*>) {
        stopped = false
        changeState(initialState)
    }

    fun setState(newState: ScreenState<*>) = changeState(newState)

    fun showScreen(newState: ScreenState<*>) = changeState(newState)

    fun handleEvent(event: ScreenState<*>) = changeState(event)

    @Suppress("UNCHECKED_CAST")
    fun changeState(newState: ScreenState<*>) {
        if (stopped) return
        if (entering) {
            pending = newState
            return
        }
        (state as ScreenState<DeviceController>).exit(controller, false)
        val target = newState as ScreenState<DeviceController>
        target.prepare(controller)
        enter(target) { target.enter(controller) }
    }

    /** Moves on to the state that follows the current one. */
    @Suppress("UNCHECKED_CAST")
    fun next() = changeState((state as ScreenState<DeviceController>).next(controller))

    /** Runs the current state again, so it can check what changed meanwhile. */
    @Suppress("UNCHECKED_CAST")
    fun refresh() {
        if (stopped) return
        val current = state as ScreenState<DeviceController>
        enter(current) { current.onRefresh(controller) }
    }

    /** Re-checks the permission of the current state. */
    fun checkPermission() = refresh()

    /** A lost connection leaves a state that isn't stable: it runs again. */
    fun onConnectionLost() {
        if (!state.isStable()) refresh()
    }

    /** Leaves the current state for good; later changes are ignored. */
    @Suppress("UNCHECKED_CAST")
    fun stop() {
        if (stopped) return
        (state as ScreenState<DeviceController>).exit(controller, true)
        stopped = true
    }

    private fun enter(target: ScreenState<*>, entry: () -> ActivityCapabilities) {
        entering = true
        val result = entry()
        entering = false
        current = target
        pending?.let {
            pending = null
            changeState(it)
            return
        }
        if (result is ScreenState<*> && result !== target) {
            changeState(result)
            return
        }
        controller.showState(result)
    }

    /** Leaving the screen was called off: the current state stays. */
    fun cancel() {}
}
