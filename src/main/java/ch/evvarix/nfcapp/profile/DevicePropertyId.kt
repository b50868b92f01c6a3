package ch.evvarix.nfcapp.profile

/**
 * Identifies a device property across profiles: the data profile it belongs to and its datapoint
 * number there. The cloud keys values by "dataProfileId.datapointId".
 */
data class DevicePropertyId(val dataProfileId: String, val datapointId: String) {

    val cloudId: String
        get() = "$dataProfileId.$datapointId"

    override fun toString(): String = cloudId
}
