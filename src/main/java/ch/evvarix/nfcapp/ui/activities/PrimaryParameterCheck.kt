/*
 * Wraps a listener's isPrimary check as a boolean function over the UI's current activity, device
 * profile and current values.
 */
package ch.evvarix.nfcapp.ui.activities

import ch.evvarix.nfcapp.model.ui.DisplayParameter

internal class PrimaryParameterCheck(
    private val listener: DisplayParameter.ConfigurationChangeListener,
    private val impl: ConfigurationUiImpl
) {
    operator fun invoke(): Boolean {
        return listener.isPrimary(
            impl.getActivity(), impl.propertyFilter.deviceProfile,
            impl.propertyFilter.currentValues
        )
    }
}
