/*
 * Turns a DeviceConfiguration2 into a nested Bundle of strings, string arrays, primitives and
 * sub-Bundles, and builds it back. toBundle writes the profile name and origin, each property
 * value as text through encode, the dirty and included property names, the flags, and optional
 * device-info and metadata sub-Bundles. fromBundle reads the same keys in the same layout and
 * turns text back into values through decode. Both sides must agree on every key, so a key renamed
 * on one side has to be renamed on the other. readFromIntent and its aliases only fetch the Bundle
 * from an Intent, which still has to pass through fromBundle.
 */
package ch.evvarix.nfcapp.model.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.device.config.DeviceState
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyType
import configuration.DeviceConfiguration2
import configuration.DeviceInfo
import configuration.DeviceVersion
import correlation.CorrelationId
import dirtyflag.DirtyFlagMode
import nfc.NfcChipType
import nfc.TunnelState
import java.util.Date

/**
 * Carries a configuration between activities as a Bundle (an Intent extra), and reads it back.
 * The profile travels by name and is looked up among the loaded profiles, so a configuration read
 * back shares the profile instance with the one it was written from.
 */
object ConfigurationIntents {

    private const val KEY_PROFILE = "profile"
    private const val KEY_ORIGIN = "origin"
    private const val KEY_VALUES = "values"
    private const val KEY_DIRTY = "dirty"
    private const val KEY_INCLUDED = "included"
    private const val KEY_SIMULATED = "simulated"
    private const val KEY_POWERED = "powered"
    private const val KEY_READ_ONLY = "readOnly"
    private const val KEY_TIMESTAMP = "timestamp"
    private const val KEY_CORRELATION_ID = "correlationId"
    private const val KEY_INFO = "info"
    /**
     * The KEY_INFO_* and KEY_META_* keys are used only inside the nested info and meta Bundles, so
     * repeated strings such as "chip" and "timestamp" never meet the top-level keys.
     */
    private const val KEY_INFO_APP_VERSION = "appVersion"
    private const val KEY_INFO_DHV = "dhv"
    private const val KEY_INFO_DDV = "ddv"
    private const val KEY_INFO_SERIAL = "serial"
    private const val KEY_INFO_TUNNEL = "tunnel"
    private const val KEY_INFO_CHIP = "chip"
    private const val KEY_INFO_CRC = "crc"
    private const val KEY_META = "meta"
    private const val KEY_META_UID = "uid"
    private const val KEY_META_CHIP = "chip"
    private const val KEY_META_CONVERTER = "converter"
    private const val KEY_META_TIMESTAMP = "timestamp"
    private const val KEY_META_TIME_OF_CHANGE = "timeOfChange"

    @JvmStatic
    fun toBundle(configuration: DeviceConfiguration2): Bundle {
        val profile = configuration.getDeviceProfile()
        val bundle = Bundle()
        bundle.putString(KEY_PROFILE, profile.name)
        // The origin lets fromBundle load a built-in profile when no loaded profile has this name.
        bundle.putString(KEY_ORIGIN, profile.source.name)
        val values = Bundle()
        // Properties without a value are left out of the values Bundle, and fromBundle skips them,
        // so they stay unset rather than turning into empty text.
        for (property in profile.properties) {
            configuration.getValue(property)?.let { values.putString(property.name, encode(property, it)) }
        }
        bundle.putBundle(KEY_VALUES, values)
        // Dirty and included state travel as arrays of names, because the names are what links
        // them back to the profile's properties on reading.
        bundle.putStringArray(KEY_DIRTY, configuration.getDirtyProperties().map { it.name }.toTypedArray())
        bundle.putStringArray(KEY_INCLUDED, configuration.getIncludedProperties().map { it.name }.toTypedArray())
        bundle.putBoolean(KEY_SIMULATED, configuration.isSimulated())
        bundle.putBoolean(KEY_POWERED, configuration.isPoweredOn())
        bundle.putBoolean(KEY_READ_ONLY, configuration.isReadOnly())
        bundle.putLong(KEY_TIMESTAMP, configuration.getTimestamp())
        bundle.putString(KEY_CORRELATION_ID, configuration.getCorrelationId().value)
        // Each sub-Bundle is written only when present; fromBundle leaves device info or metadata
        // unset when its key is missing.
        configuration.getDeviceInfo()?.let { info ->
            val b = Bundle()
            b.putInt(KEY_INFO_APP_VERSION, info.deviceVersion.applicationVersion)
            b.putInt(KEY_INFO_DHV, info.deviceVersion.headerVersion)
            b.putInt(KEY_INFO_DDV, info.deviceVersion.dataVersion)
            // Optional fields are left out rather than stored as null, and the reader maps a
            // missing key back to null.
            info.rawSerialNumber?.let { b.putByteArray(KEY_INFO_SERIAL, it.toBytes()) }
            b.putString(KEY_INFO_TUNNEL, info.tunnelState.name)
            info.nfcChipType?.let { b.putString(KEY_INFO_CHIP, it.name) }
            b.putString(KEY_INFO_CRC, info.eepromCrcState.name)
            bundle.putBundle(KEY_INFO, b)
        }
        configuration.getMetaData()?.let { meta ->
            val b = Bundle()
            b.putString(KEY_META_UID, meta.getNfcSerialNumber())
            meta.getNfcChipType()?.let { b.putString(KEY_META_CHIP, it.name) }
            b.putBoolean(KEY_META_CONVERTER, meta.isConverter())
            // Dates are stored as epoch milliseconds, and only when set.
            meta.getTimestamp()?.let { b.putLong(KEY_META_TIMESTAMP, it.time) }
            meta.getTimeOfChange()?.let { b.putLong(KEY_META_TIME_OF_CHANGE, it.time) }
            bundle.putBundle(KEY_META, b)
        }
        return bundle
    }

    /**
     * The configuration a Bundle made by [toBundle] holds.
     *
     * @throws IllegalArgumentException if the bundle is null or names a profile that cannot be had
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle?, context: Context): DeviceConfiguration2 {
        requireNotNull(bundle) { "no configuration bundle" }
        val profileName = requireNotNull(bundle.getString(KEY_PROFILE)) { "configuration bundle without profile" }
        // A missing origin stays null and is passed on as null to loadBuiltInProfile.
        val origin = bundle.getString(KEY_ORIGIN)?.let { DeviceProfile.ProfileOrigin.valueOf(it) }
        // A profile already loaded under this name wins; the built-in one is loaded only when none
        // is found.
        val profile = DeviceProfileFactory.findLoadedProfile(profileName)
            ?: DeviceProfileFactory.loadBuiltInProfile(context, profileName, origin)
        val configuration = DeviceConfiguration2(profile)
        val values = bundle.getBundle(KEY_VALUES) ?: Bundle()
        val dirty = bundle.getStringArray(KEY_DIRTY)?.toSet() ?: emptySet()
        for (property in profile.properties) {
            val text = values.getString(property.name) ?: continue
            // Example: with dirty = {"a"}, property a is set with SET_DIRTY_FLAG_IF_CHANGED and
            // every other stored property with CLEAR_DIRTY_FLAG_IF_SET, so the mode follows the
            // saved list rather than the act of setting.
            val mode = if (property.name in dirty) DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED else DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET
            configuration.setValue(property, decode(property, text), mode)
        }
        val included = bundle.getStringArray(KEY_INCLUDED)?.toSet() ?: emptySet()
        // Included state comes back as a filter over names; a bundle without the array gives an
        // empty set, so no property passes.
        configuration.applyFilter { it.name in included }
        // getBoolean and getLong return false and 0 for a missing key, so a bundle lacking these
        // flags gives an unpowered, writable, non-simulated configuration with timestamp 0.
        configuration.setSimulated(bundle.getBoolean(KEY_SIMULATED))
        configuration.setPoweredOn(bundle.getBoolean(KEY_POWERED))
        configuration.setReadOnly(bundle.getBoolean(KEY_READ_ONLY))
        configuration.setTimestamp(bundle.getLong(KEY_TIMESTAMP))
        // The correlation id is set only when one was saved; otherwise it stays as the constructor
        // left it.
        bundle.getString(KEY_CORRELATION_ID)?.let { configuration.setCorrelationId(CorrelationId(it)) }
        // Enum fields are read with valueOf, which throws IllegalArgumentException when a stored
        // name no longer matches a constant.
        bundle.getBundle(KEY_INFO)?.let { b ->
            configuration.setDeviceInfo(
                DeviceInfo(
                    DeviceVersion(b.getInt(KEY_INFO_APP_VERSION), b.getInt(KEY_INFO_DHV), b.getInt(KEY_INFO_DDV)),
                    b.getByteArray(KEY_INFO_SERIAL)?.let { SerialNumber(it) },
                    b.getString(KEY_INFO_TUNNEL)?.let { TunnelState.valueOf(it) },
                    b.getString(KEY_INFO_CHIP)?.let { NfcChipType.valueOf(it) },
                    b.getString(KEY_INFO_CRC)?.let { DeviceState.EepromCrcState.valueOf(it) }
                )
            )
        }
        // containsKey decides between null and a date, because getLong returns 0 for a missing key
        // and would give a date at the epoch instead of no date.
        bundle.getBundle(KEY_META)?.let { b ->
            configuration.setMetaData(
                MetaData(
                    b.getString(KEY_META_UID),
                    b.getString(KEY_META_CHIP)?.let { NfcChipType.valueOf(it) },
                    b.getBoolean(KEY_META_CONVERTER),
                    if (b.containsKey(KEY_META_TIMESTAMP)) Date(b.getLong(KEY_META_TIMESTAMP)) else null,
                    if (b.containsKey(KEY_META_TIME_OF_CHANGE)) Date(b.getLong(KEY_META_TIME_OF_CHANGE)) else null
                )
            )
        }
        return configuration
    }

    /** Same as [fromBundle]. */
    @JvmStatic
    fun deserialize(bundle: Bundle?, context: Context): DeviceConfiguration2 = fromBundle(bundle, context)

    /** Same as [fromBundle]. */
    @JvmStatic
    fun loadConfiguration(bundle: Bundle?, context: Context): DeviceConfiguration2 = fromBundle(bundle, context)

    /** Same as [fromBundle]. */
    @JvmStatic
    fun loadDeviceConfiguration(bundle: Bundle?, context: Context): DeviceConfiguration2 = fromBundle(bundle, context)

    /** Same as [fromBundle]. */
    @JvmStatic
    fun parse(bundle: Bundle?, context: Context): DeviceConfiguration2 = fromBundle(bundle, context)

    /** The configuration Bundle stored in the intent under the key, or null. */
    @JvmStatic
    fun readFromIntent(intent: Intent, key: String): Bundle? = intent.getBundleExtra(key)

    /** Same as [readFromIntent]. */
    @JvmStatic
    fun readExtra(intent: Intent, key: String): Bundle? = readFromIntent(intent, key)

    /** Same as [readFromIntent]. */
    @JvmStatic
    fun getExtra(intent: Intent, key: String): Bundle? = readFromIntent(intent, key)

    /**
     * For a SERIAL property holding a SerialNumber, the raw bytes are formatted instead of the
     * object, so that decode can read the text back with parseHex.
     */
    private fun encode(property: DeviceProperty, value: Any): String =
        if (property.type == PropertyType.SERIAL && value is SerialNumber) {
            property.formatValue(value.toBytes())
        } else {
            property.formatValue(value)
        }

    /**
     * The reverse of encode: SERIAL text is parsed as hex into a SerialNumber, and every other
     * type goes through the property's own parseValue.
     */
    private fun decode(property: DeviceProperty, text: String): Any =
        if (property.type == PropertyType.SERIAL) {
            SerialNumber(DeviceProperty.parseHex(text))
        } else {
            property.parseValue(text)
        }
}
