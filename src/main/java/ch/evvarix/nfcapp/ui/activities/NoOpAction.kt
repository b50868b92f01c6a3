/*
 * Serves as both a change listener and a no-argument function, and both do nothing when called.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ConfigurationChangeListener
import configuration.DeviceConfiguration2 as DeviceConfiguration

/**
 * A default action that does nothing.
 */
internal class NoOpAction : ConfigurationChangeListener, () -> Unit {
    override fun invoke() = Unit

	/**
	 * Ignores the activity and both configurations and returns without effect.
	 */
	override fun perform(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) {
		// do nothing
	}
}
