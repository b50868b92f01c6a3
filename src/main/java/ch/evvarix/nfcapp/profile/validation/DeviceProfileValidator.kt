/*
 * Checks a device profile against the device's memory layout and property rules, and supplies the
 * validator that does so to Hibernate Validator. DeviceProfileValidator is a
 * ConstraintValidatorFactory: it builds DeviceProfileConstraintValidator with the profile and the
 * special-purpose properties, and passes every other validator class to Hibernate's default
 * factory. The constraint validator runs all of its checks, collects one (path, message) pair per
 * problem and hands them to report, so a single validation shows every problem at once.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyType
import ch.evvarix.nfcapp.profile.SpecialPurposeProperties
import java.math.BigDecimal
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext
import javax.validation.ConstraintValidatorFactory
import org.hibernate.validator.internal.engine.constraintvalidation.ConstraintValidatorFactoryImpl

/**
 * Makes the validator of a device profile as a whole; other validators come from Hibernate's
 * default factory.
 */
class DeviceProfileValidator(
    private val deviceProfile: DeviceProfile,
    private val specialPurposeProperties: SpecialPurposeProperties
) : ConstraintValidatorFactory {

    /**
     * Hibernate's own factory, which instantiates validators through their no-argument
     * constructors.
     */
    private val defaultValidatorFactory = ConstraintValidatorFactoryImpl()

    /**
     * The unchecked cast holds because key is exactly DeviceProfileConstraintValidator's class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ConstraintValidator<*, *>> getInstance(key: Class<T>): T =
        if (key == DeviceProfileConstraintValidator::class.java) {
            // Each request gets a new instance that carries this factory's profile and
            // special-purpose properties.
            DeviceProfileConstraintValidator(deviceProfile, specialPurposeProperties) as T
        } else {
            defaultValidatorFactory.getInstance(key)
        }

    /**
     * Instances hold nothing that must be freed, so nothing is done here.
     */
    override fun releaseInstance(instance: ConstraintValidator<*, *>?) {
    }
}

/**
 * Checks what a device profile says about its properties: names and datapoints unique, memory
 * areas inside the device memory and not overlapping, sizes fitting the types, defaults inside
 * min and max, and the special-purpose properties present with their types.
 */
class DeviceProfileConstraintValidator(
    private val deviceProfile: DeviceProfile,
    private val specialPurposeProperties: SpecialPurposeProperties
) : ConstraintValidator<ValidDeviceProfile, DeviceProfile> {

    /**
     * Following Bean Validation's convention, null is valid. Rejecting a missing profile is left
     * to other constraints.
     */
    override fun isValid(value: DeviceProfile?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        val messages = mutableListOf<Pair<String?, String>>()
        // Zero fails as well as negative values, for both header and data version.
        if (value.headerVersion <= 0) messages.add("headerVersion" to "must be greater than 0")
        if (value.dataVersion <= 0) messages.add("dataVersion" to "must be greater than 0")

        val properties = value.properties
        // Each duplicated name is reported once, however often it occurs; three properties named
        // "x" yield one message.
        properties.groupBy { it.name }.filter { it.value.size > 1 }.keys.forEach {
            messages.add("properties" to "property name '$it' is used more than once")
        }
        // One message per shared datapoint, listing every name that uses it, for example
        // "datapoint 5 is used by [a, b]".
        properties.groupBy { it.datapoint }.filter { it.value.size > 1 }.forEach { (datapoint, list) ->
            messages.add("properties" to "datapoint $datapoint is used by ${list.map { it.name }}")
        }
        for (property in properties) {
            // checkProperty returns bare texts; the property name is prefixed here.
            checkProperty(property).forEach { messages.add("properties" to "property '${property.name}': $it") }
        }
        // Sorting by address means overlap only has to be tested between neighbours: a at 0x0010
        // with size 4 ends before 0x0014, so b at 0x0012 overlaps it, while b at 0x0014 does not.
        val onDevice = properties.filter { it.location.isOnDevice }.sortedBy { it.address }
        onDevice.zipWithNext().forEach { (a, b) ->
            if (a.address + a.size > b.address) {
                messages.add("properties" to "property '${b.name}' at ${hex(b.address)} overlaps '${a.name}' at ${hex(a.address)} (${a.size} bytes)")
            }
        }
        // Each special-purpose name produces at most one message: either it is missing or its type
        // is wrong.
        SpecialPurposeProperties.propertyNames().forEach { name ->
            val property = value.getPropertyByName(name)
            // The expected type comes from the injected instance, while the list of names comes
            // from the class itself.
            val expected = specialPurposeProperties.expectedType(name)
            if (property == null) {
                messages.add("properties" to "special-purpose property '$name' is missing")
            } else if (property.type != expected) {
                messages.add("properties" to "special-purpose property '$name' must be of type $expected, not ${property.type}")
            }
        }
        // No messages returns true. Otherwise every pair becomes its own violation under the
        // "properties" path or the version paths.
        return context.report(messages)
    }

    /**
     * Collects this property's problems without a prefix. Checks that don't depend on each other
     * all run, so one property can yield several texts.
     */
    private fun checkProperty(property: DeviceProperty): List<String> {
        val problems = mutableListOf<String>()
        // Size and address rules apply only to properties stored on the device; computed ones are
        // checked for a script instead.
        if (property.location.isOnDevice) {
            val sizeOk = when (property.type) {
                // INTEGER must be 1, 2 or 4 bytes, SERIAL exactly SERIAL_NUMBER_SIZE bytes, and
                // any other type must have a positive size.
                PropertyType.INTEGER -> property.size in setOf(1, 2, 4)
                PropertyType.SERIAL -> property.size == SERIAL_NUMBER_SIZE
                else -> property.size > 0
            }
            if (!sizeOk) problems.add("size ${property.size} does not fit type ${property.type}")
            // The last byte must lie below MEMORY_SIZE: 0x1FFC with size 4 ends at 0x1FFF and
            // fits, while 0x1FFE with size 4 reaches 0x2001 and fails.
            if (property.address < FIRST_ADDRESS || property.address + property.size > MEMORY_SIZE) {
                problems.add("memory ${hex(property.address)}+${property.size} lies outside ${hex(FIRST_ADDRESS)}..${hex(MEMORY_SIZE - 1)}")
            }
        } else if (property.location == DeviceProperty.Location.COMPUTED && property.script == null) {
            // Only COMPUTED properties need a script; other off-device locations pass this step.
            problems.add("a computed property needs a script")
        }
        // A unit on any type other than INTEGER is reported, whatever the location.
        if (property.unit != null && property.type != PropertyType.INTEGER) {
            problems.add("only INTEGER properties have a unit")
        }
        if (property.type == PropertyType.INTEGER) {
            val min = property.minValue
            val max = property.maxValue
            // An INTEGER property's default is read as a BigDecimal, or null.
            val default = property.defaultValue as BigDecimal?
            if (min != null && max != null && min > max) problems.add("min $min is greater than max $max")
            // The default is compared with min and max separately, so a default can be reported
            // even when min exceeds max.
            if (default != null && min != null && default < min) problems.add("default $default is less than min $min")
            if (default != null && max != null && default > max) problems.add("default $default is greater than max $max")
            // The bounds below are only computed for on-device sizes the type accepts, so an
            // invalid size is not also reported as out of range.
            if (property.location.isOnDevice && property.size in setOf(1, 2, 4)) {
                val bits = property.size * 8
                // Signed values span -2^(bits-1) to 2^(bits-1)-1, and unsigned values span 0 to
                // 2^bits-1. Size 2 gives -32768..32767 when signed and 0..65535 when unsigned.
                val lowest = if (property.isSigned) BigDecimal.valueOf(2).pow(bits - 1).negate() else BigDecimal.ZERO
                val highest = if (property.isSigned) BigDecimal.valueOf(2).pow(bits - 1) - BigDecimal.ONE else BigDecimal.valueOf(2).pow(bits) - BigDecimal.ONE
                // Min, max and default are each tested, so a max of 300 on an unsigned 1-byte
                // property yields "value 300 does not fit 1 bytes".
                listOfNotNull(min, max, default).filter { it < lowest || it > highest }.forEach {
                    problems.add("value $it does not fit ${property.size} bytes")
                }
            }
        }
        if (property.type == PropertyType.STRING && property.location.isOnDevice) {
            // The limit counts UTF-8 bytes, not characters: "Grüße" has 5 characters but 7 bytes,
            // so it fails for a size of 6.
            val default = property.defaultValue as String?
            if (default != null && default.toByteArray(Charsets.UTF_8).size > property.size) {
                problems.add("default '$default' is longer than ${property.size} bytes")
            }
        }
        return problems
    }

    /**
     * Pads to four uppercase hex digits, so 16 becomes "0x0010". Larger values simply get more
     * digits.
     */
    private fun hex(value: Int) = String.format("0x%04X", value)

    companion object {
        /** The device memory: header below 0x10, properties up to 8 KiB. */
        const val FIRST_ADDRESS = 0x0010
        // An exclusive end of 8192 bytes; the error message prints the last address, 0x1FFF.
        const val MEMORY_SIZE = 0x2000
        // The exact byte size an on-device SERIAL property must have.
        const val SERIAL_NUMBER_SIZE = 7
    }
}
