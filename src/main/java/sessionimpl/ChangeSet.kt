package sessionimpl

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.DeviceProperty

/**
 * The result of a change: the new values of device properties, and the display parameters whose
 * values change with them (with their new display values).
 */
data class ChangeSet(
    val deviceProperties: Map<DeviceProperty, Any?>,
    val displayParameters: Map<DisplayParameter, Any?>
)
