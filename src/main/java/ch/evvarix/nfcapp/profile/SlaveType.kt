package ch.evvarix.nfcapp.profile

/**
 * The kinds of sub-devices ("slaves") a device may broker, e.g. a MID-certified sensor.
 */
enum class SlaveType {
    MID_SENSOR
}
