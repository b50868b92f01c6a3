package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import ch.evvarix.nfcapp.R

/**
 * Provides the ICP number to use based on the given build flavor.
 *
 * @param appFlavor The build flavor of the app, default `zoneEase`
 */
class IcpNumberProvider(
	private val context: Context,
	private val appFlavor: String
) {

	/**
	 * Defaults to the zoneEase flavor.
	 */
	@Suppress("unused")
	constructor(context: Context) : this(context, "zoneEase")

	/**
	 * Re-resolved on every read. It is null for an unmatched flavor or when the resource string is
	 * empty.
	 */
	val icpNumber: String?
		get() = resolveNumberResId(appFlavor)
			?.let(context::getString)
			?.takeUnless(String::isEmpty)

	private companion object {
		// Flavor names must match exactly.
		fun resolveNumberResId(appFlavor: String) =
			when (appFlavor) {
				"evvarixAssistant" -> R.string.icp_number_value_assistant_app
				"zoneEase" -> R.string.icp_number_value_zoneease_app
				else -> null
			}
	}
}
