/*
 * Marks a screen state as a blocking failure unless an implementer overrides these defaults.
 */
package app.mid

import app.ui.configuration.DeviceController
import app.ui.configuration.ScreenState

interface MidFailureState : ScreenState<DeviceController> {
    override val isFailure: Boolean
        get() = true

    override val isBlocking: Boolean
        get() = true

}
