package app.device.config

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import bluetooth.BluetoothConverterManager
import bluetooth.ConverterListener
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.Logger2
import configuration.DeviceConfiguration2
import configuration.DeviceInfo
import dirtyflag.DirtyFlagMode
import nfc.MpTunnelCheckResult
import nfc.NfcTag
import nfc.NfcTransport
import nfc.NfcVTransport
import nfc.TunnelState
import java.io.IOException
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one DeviceCommunicator: reads and writes device configurations over NFC, either through
 * the phone's NFC (the tag last delivered to handleNfcIntent) or, while the Bluetooth NFC converter
 * is connected, through the converter (a device put on it is reported like a tag held to the phone).
 *
 * Every read and write opens the device anew, reads its header (versions, serial number, tunnel
 * state), tells the DeviceStateListeners, and then moves the values of the device profile that the
 * header selects. A device held to the phone (or put on the converter) waits to be read or written
 * ([isConnected]) until a read or write uses it up; that read or write closes its exchange.
 */
class NfcDeviceCommunicator @JvmOverloads constructor(
    private val appSettings: AppSettings,
    private val deviceProfileFactory: DeviceProfileFactory,
    private val converterManager: BluetoothConverterManager? = null
) : DeviceCommunicator {

    private val stateListeners = CopyOnWriteArrayList<DeviceStateListener>()
    private val statusListeners = CopyOnWriteArrayList<DeviceStatusListener>()

    private var lastTag: Tag? = null
    private var held = false
    private var transport: NfcTransport? = null
    private var connection: DeviceConnection? = null

    private class Connection(override val tag: NfcTag, override val isConverter: Boolean) : DeviceConnection

    init {
        // A device put on the converter (or taken off it) comes to the screens like a tag held to the phone.
        converterManager?.addStateListener(object : ConverterListener {
            override fun onConnectionStateChanged(connection: DeviceConnection) = converterDeviceChanged(connection.tag)

            override fun onConverterDisconnected(connection: DeviceConnection) = converterDeviceChanged(null)
        })
    }

    private fun converterDeviceChanged(tag: NfcTag?) {
        val changed = synchronized(this) {
            disconnect()
            val lost = connection
            connection = tag?.let { Connection(it, true) }
            held = tag != null
            connection ?: lost
        }
        statusListeners.forEach { if (tag != null) it.onConnected(changed!!) else it.onConnectionLost(changed) }
    }

    /** What one open exchange with the device found in its header. */
    private class Session(val memory: DeviceMemory, val tag: NfcTag, val converter: Boolean, val state: DeviceState)

    /** Whether a device was held to the phone (or put on the converter) and waits to be read or written. */
    @Synchronized
    override fun isConnected(): Boolean = held

    /** Closes the exchange with the device; the next read or write opens it again. */
    @Synchronized
    override fun disconnect() {
        transport?.close()
        transport = null
    }

    override fun handleNfcIntent(parameters: Intent): Boolean {
        @Suppress("DEPRECATION")
        val tag = parameters.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return false
        val nfcTag = NfcTag(tag.id, tag)
        if (!appSettings.deviceFilter.accepts(nfcTag)) {
            LOG.info("Ignoring tag %s", nfcTag)
            return false
        }
        val newConnection = synchronized(this) {
            disconnect()
            lastTag = tag
            held = true
            Connection(nfcTag, false).also { connection = it }
        }
        statusListeners.forEach { it.onConnected(newConnection) }
        return true
    }

    @Synchronized
    override fun readConfiguration(
        devicePropertyFilter: DevicePropertyFilter,
        cloudEventLoggingSettings: CloudEventLoggingSettings,
        restrictedDeviceSet: RestrictedDeviceSet?
    ): DeviceConfiguration2 = usingUpHeldDevice {
        val session = open()
        restrictedDeviceSet?.validateDevice(session.state)
        val header = session.state
        if (header.eepromCrcState == DeviceState.EepromCrcState.INVALID) {
            throw DeviceException("EEPROM of device ${header.serialNumber} is not initialized", DeviceException.ErrorHint.EEPROM_UNINITIALIZED)
        }
        val profile = deviceProfileFactory.findProfile(header.deviceVersion)
        val configuration = DeviceConfiguration2(profile)
        configuration.applyFilter(devicePropertyFilter)
        configuration.setDeviceInfo(DeviceInfo.of(header))
        configuration.setMetaData(MetaData(session.tag.serialNumber, header.nfcChipType, session.converter, Date(), null))
        configuration.setPoweredOn(header.tunnelState.isOpen())
        configuration.setReadOnly(header.tunnelState == TunnelState.LOCKED)
        for (property in readableProperties(profile.properties, devicePropertyFilter, header)) {
            configuration.setValue(property, exchange(session.tag) { session.memory.readValue(property) }, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
        }
        LOG.debug("Read %d values of %s from %s", configuration.includedProperties.size, profile.name, session.tag)
        configuration
    }

    @Synchronized
    override fun writeConfiguration(
        configToWrite: DeviceConfiguration2,
        supportedDeviceFilter: ConfigurationValidator?,
        propertyFilterForWrite: DevicePropertyFilter?,
        propertyFilterForReadBack: DevicePropertyFilter?,
        logEventToCloud: CloudEventLoggingSettings
    ): DeviceConfiguration2 = usingUpHeldDevice {
        val session = open()
        val state = session.state
        // Nothing is written unless the configuration fits this device.
        supportedDeviceFilter?.validate(appSettings, configToWrite, state, session.tag)

        val properties = configToWrite.deviceProfile.properties
        val toWrite = properties.filter {
            it.location.isOnDevice && it.isWritable && configToWrite.hasValue(it) &&
                (propertyFilterForWrite?.includes(it) ?: configToWrite.includes(it))
        }
        if (!state.tunnelState.isOpen() && toWrite.any { !it.access.hasEepromAccess() }) {
            val names = toWrite.filter { !it.access.hasEepromAccess() }.joinToString { it.name }
            throw DeviceException("Writing $names needs a powered device", DeviceException.ErrorHint.WRONG_POWER_STATE)
        }
        // Every value is encoded before the first byte is written.
        val encoded = toWrite.associateWith {
            try {
                DeviceMemory.encode(it, configToWrite.getValue(it))
            } catch (e: IllegalArgumentException) {
                throw DeviceException(e.message, e, DeviceException.ErrorHint.NOT_ALL_VALUES_WRITTEN)
            } catch (e: ArithmeticException) {
                throw DeviceException("${it.name}: ${e.message}", e, DeviceException.ErrorHint.NOT_ALL_VALUES_WRITTEN)
            }
        }
        for ((property, bytes) in encoded) {
            exchange(session.tag) { session.memory.write(property.address, bytes) }
        }
        LOG.debug("Wrote %s to %s", toWrite, session.tag)

        val result = configToWrite.duplicate()
        val notWritten = mutableListOf<DeviceProperty>()
        if (appSettings.isReadBackEnabled) {
            val readBackFilter = propertyFilterForReadBack ?: DevicePropertyFilter { it in encoded }
            for (property in readableProperties(properties, readBackFilter, state)) {
                val value = exchange(session.tag) { session.memory.readValue(property) }
                val written = encoded[property]
                if (written != null && !DeviceMemory.encode(property, value!!).contentEquals(written)) {
                    notWritten.add(property)
                }
                result.setValue(property, value, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
        for (property in toWrite) {
            if (property !in notWritten) {
                result.setValue(property, configToWrite.getValue(property), DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
        if (notWritten.isNotEmpty()) {
            throw DeviceException(notWritten.joinToString { it.name }, DeviceException.ErrorHint.NOT_ALL_VALUES_WRITTEN)
        }
        result.setDeviceInfo(DeviceInfo.of(state))
        result.metaData?.timeOfChange = Date()
        result
    }

    override fun writeAndVerify(
        configToWrite: DeviceConfiguration2,
        supportedDeviceFilter: ConfigurationValidator?,
        propertyFilter: DevicePropertyFilter?,
        cloudEventLoggingSettings: CloudEventLoggingSettings
    ): DeviceConfiguration2 =
        writeConfiguration(configToWrite, supportedDeviceFilter, propertyFilter, propertyFilter, cloudEventLoggingSettings)

    override fun addListener(listener: DeviceStateListener) {
        stateListeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: DeviceStateListener) {
        stateListeners.remove(listener)
    }

    override fun addStatusListener(listener: DeviceStatusListener) {
        statusListeners.addIfAbsent(listener)
    }

    override fun removeStatusListener(listener: DeviceStatusListener) {
        statusListeners.remove(listener)
    }

    /** The properties of the device that pass the filter and can be read in its state. */
    private fun readableProperties(properties: List<DeviceProperty>, filter: DevicePropertyFilter, state: DeviceState) =
        properties.filter {
            it.location.isOnDevice && filter.includes(it) && (it.access.hasEepromAccess() || state.tunnelState.isOpen())
        }

    /** Runs one read or write: it uses the held device up and closes its exchange when done. */
    private inline fun <T> usingUpHeldDevice(block: () -> T): T {
        held = false
        try {
            return block()
        } finally {
            disconnect()
        }
    }

    /**
     * Opens the device (through the converter while it is connected, else the last tag) and reads
     * its header.
     */
    private fun open(): Session {
        val converter = converterManager?.takeIf { it.isConnected() }
        val opened = transport ?: if (converter != null) {
            converter.openTransport() ?: throw DeviceException("No device on the converter", DeviceException.ErrorHint.TRY_AGAIN)
        } else {
            val tag = lastTag ?: throw DeviceException("No device", DeviceException.ErrorHint.TRY_AGAIN)
            try {
                NfcVTransport.open(tag)
            } catch (e: IOException) {
                throw DeviceException(e, DeviceException.ErrorHint.UNSUPPORTED_TAG)
            }
        }
        transport = opened
        if (connection?.tag != opened.tag) {
            connection = Connection(opened.tag, converter != null)
        }
        val memory = DeviceMemory(opened)
        val header = exchange(opened.tag) { memory.readHeader() }
        if (!header.initialized) {
            throw DeviceException("Device ${opened.tag} has no initialized EEPROM", DeviceException.ErrorHint.EEPROM_UNINITIALIZED)
        }
        val chipType = exchange(opened.tag) { memory.readChipType() }
        val state = DeviceState(header.deviceVersion, header.serialNumber, null, MpTunnelCheckResult(header.tunnelState), header.eepromCrcState, chipType)
        stateListeners.forEach { it.onDeviceStateChanged(state) }
        return Session(memory, opened.tag, converter != null, state)
    }

    /** Runs one exchange; when the device is lost the connection is closed and the listeners told. */
    private fun <T> exchange(tag: NfcTag, block: () -> T): T {
        try {
            return block()
        } catch (e: DeviceException) {
            throw e
        } catch (e: IOException) {
            LOG.warn("Exchange with %s failed: %s", tag, e)
            disconnect()
            val lost = connection
            statusListeners.forEach { it.onConnectionLost(lost) }
            throw DeviceException(e, DeviceException.ErrorHint.TRY_AGAIN)
        }
    }

    companion object {
        private val LOG = Logger2.LogTag(NfcDeviceCommunicator::class.java)
    }
}
