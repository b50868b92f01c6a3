package quatador

import app.device.config.CloudEventLoggingSettings
import app.device.session.CyclicConfigUpdater
import app.mid.MidModel
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import configuration.DeviceConfiguration2
import session.DeviceSession

/** Whether the device's MID lock is set. */
internal val MidModel.isLocked: Boolean
    get() = isLocked()

internal fun QuataDorConfiguration.getCommissioningTime(): DisplayParameter = commissioningTime

/** The session holding the device's values shown on the screen. */
internal val ConfigurationUi.deviceSession: DeviceSession
    get() = propertyFilter

/** The screen waits for the device with no message over it. */
internal fun QuataDorActivity.showIdleMessage() = hideOverlayMessage()

/** Reads the properties [readFilter] passes from the device (a simulated configuration as it is). */
internal fun CyclicConfigUpdater.scheduleRead(
    configuration: DeviceConfiguration2,
    readFilter: DevicePropertyFilter,
    callback: CyclicConfigUpdater.CommandCallback,
    settings: CloudEventLoggingSettings,
) = readSimulated(configuration, readFilter, callback, configuration.isSimulated, settings)

/**
 * Writes the properties [filter] passes and reads them back. [readTimestamp] is when the written
 * configuration was read; the write doesn't depend on it.
 */
internal fun CyclicConfigUpdater.writeAndReadBack(
    configuration: DeviceConfiguration2,
    filter: DevicePropertyFilter,
    callback: CyclicConfigUpdater.CommandCallback,
    readTimestamp: Long,
    settings: CloudEventLoggingSettings,
) = writeAndVerifyAsync(configuration, filter, filter, callback, settings)
