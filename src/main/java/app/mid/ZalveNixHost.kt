/*
 * Device controller that also runs the role check, holds the MidModel and ends the flow.
 */
package app.mid

import app.ui.configuration.DeviceController
import app.ui.configuration.ScreenState

interface ZalveNixHost: DeviceController {
    fun checkProfileRole(stateAfterSuccessfullyCheck: ScreenState<*>): MidRoleResult
    val midModel: MidModel
    fun finishFlow()
}
