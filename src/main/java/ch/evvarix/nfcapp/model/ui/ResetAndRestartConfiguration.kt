/*
 * Holds two parameter/value pairs, one for configuration reset and one for device restart; the
 * class-level validator governs which may be null.
 */
package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidResetAndRestartConfiguration
import androidx.annotation.Keep

@ValidResetAndRestartConfiguration
@Keep
data class ResetAndRestartConfiguration(
    val resetConfigurationParameter: DisplayParameter?,
    val resetConfigurationValue: Any?,
    val restartDeviceParameter: DisplayParameter?,
    val restartDeviceValue: Any?)
