package app.device.config

import ch.evvarix.nfcapp.profile.DeviceProperty

/**
 * The device could not be completed
 *
 * @param completedProperties  the properties that were completed successfully before further completion of properties
 *                             was aborted
 * @param missingProperties    the properties that could not be completed; their property values should not be used for
 *                             further processing, e.g. for verification / backward compatibility checks of the
 *                             configuration to write (with other devices)
 */
class IncompletePropertiesException(

  e: Exception?,
  val completedProperties: kotlin.collections.List<DeviceProperty>,
  remedy: ErrorHint,
  val missingProperties: kotlin.collections.List<DevicePropertyError> = emptyList<DevicePropertyError>())
    : DeviceException(e, remedy) {

  /**
   * Shorthand without property details: both lists are empty. An empty missing list here does not
   * mean every property was completed.
   */
  constructor(e: Exception?, remedy: ErrorHint) : this(e, emptyList(), remedy)
}
