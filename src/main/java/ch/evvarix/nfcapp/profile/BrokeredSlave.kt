package ch.evvarix.nfcapp.profile

/**
 * A sub-device a device profile declares: its kind, the data profile it implements and the property
 * of the host that holds its serial number.
 */
data class BrokeredSlave(
    val slaveType: SlaveType,
    val dataProfileId: DataProfileId,
    val serialNumberProperty: String? = null
)

class BrokeredSlaveException(message: String) : Exception(message)

/**
 * The one brokered slave of the given kind.
 *
 * @throws BrokeredSlaveException unless the profile declares exactly one of this kind
 */
@Throws(BrokeredSlaveException::class)
fun DeviceProfile.getExactlyOneBrokeredSlaveForType(type: SlaveType): BrokeredSlave {
    val slaves = brokeredSlaves.filter { it.slaveType == type }
    if (slaves.size != 1) {
        throw BrokeredSlaveException("Profile '$name' declares ${slaves.size} brokered slaves of type $type, expected exactly one")
    }
    return slaves[0]
}
