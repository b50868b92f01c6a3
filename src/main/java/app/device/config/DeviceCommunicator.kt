package app.device.config

import android.content.Intent
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import configuration.DeviceConfiguration2

/**
 * Interface for the class that is used for communication with devices.
 */
interface DeviceCommunicator  {

  fun isConnected(): Boolean

  fun disconnect()

  /**
   * Reads the configuration from the device.
   *
   * @param devicePropertyFilter       device property filter which should be applied
   * @param cloudEventLoggingSettings  settings for logging the event to the cloud
   * @param restrictedDeviceSet        optional (nullable)
   * @return the read configuration
   */
  fun readConfiguration(devicePropertyFilter: DevicePropertyFilter, cloudEventLoggingSettings: CloudEventLoggingSettings,
                        restrictedDeviceSet: RestrictedDeviceSet? = null): DeviceConfiguration2

  /**
   * add a generic listener of interface [DeviceStateListener]
   *
   * @param listener the listener to add
   */
  fun addListener(listener: DeviceStateListener)

  /**
   * Write the given configuration to the device.
   *
   * @param configToWrite               The configuration to write.
   * @param supportedDeviceFilter       optional (nullable): filter for validating probably non-supported configurations for the target device
   * @param propertyFilterForWrite      optional (nullable): filter which should be applied for writing the configuration
   * @param propertyFilterForReadBack   optional (nullable): filter which should be applied for reading back the configuration
   */
  fun writeConfiguration(configToWrite: DeviceConfiguration2, supportedDeviceFilter: ConfigurationValidator?, propertyFilterForWrite: DevicePropertyFilter?, propertyFilterForReadBack: DevicePropertyFilter?, logEventToCloud: CloudEventLoggingSettings): DeviceConfiguration2

  /**
   * Call this method in case of a new intent sent when tag with given tech is discovered.
   * @param parameters the intent that is delivering the tag
   * @return true if tag could be handled, false otherwise
   */
  fun handleNfcIntent(parameters: Intent): Boolean

  /**
   * A status listener stays registered until it is passed to removeStatusListener.
   */
  fun addStatusListener(listener: DeviceStatusListener)

  fun removeStatusListener(listener: DeviceStatusListener)

  /**
   * Takes one property filter, where writeConfiguration takes separate ones for write and
   * read-back. Validator and filter may be null, but logging settings may not.
   */
  fun writeAndVerify(configToWrite: DeviceConfiguration2, supportedDeviceFilter: ConfigurationValidator?, propertyFilter: DevicePropertyFilter?, cloudEventLoggingSettings: CloudEventLoggingSettings): DeviceConfiguration2

  /**
   * Counterpart of addListener. A removed listener gets no further onDeviceStateChanged calls from
   * this communicator.
   */
  fun removeListener(listener: DeviceStateListener)
}
