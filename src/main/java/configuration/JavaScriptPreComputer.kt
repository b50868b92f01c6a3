/*
 * For each COMPUTED property that has a script, runs that script on an input map prepared from the
 * whole configuration and stores the converted result with its dirty flag cleared. The input map
 * is prepared anew for each script, after the results before it have been stored.
 */
package configuration

import ch.evvarix.nfcapp.profile.BaseType
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyType
import dirtyflag.DirtyFlagMode
import javascript.JavaScriptException
import javascript.JavaScriptExecutor
import javascript.JavaScriptInputMapPreparation
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Fills in the computed properties of a configuration (location COMPUTED): each one's script runs
 * with the values of all properties, in profile order, and its result becomes the property's
 * (clean) value.
 */
class JavaScriptPreComputer(
    private val executor: JavaScriptExecutor,
    private val inputs: JavaScriptInputMapPreparation
) {

    constructor() : this(JavaScriptExecutor(), JavaScriptInputMapPreparation())

    /**
     * @throws JavaScriptException if a script fails
     */
    @Throws(JavaScriptException::class)
    fun preCompute(configuration: DeviceConfiguration2) {
        // The full property list goes both into the loop and into each input map, so a script gets
        // every property, not only computed ones.
        val properties = configuration.getDeviceProfile().properties
        for (property in properties) {
            if (property.location != DeviceProperty.Location.COMPUTED) continue
            // A computed property without a script keeps its current value.
            val script = property.script ?: continue
            val result = executor.execute(inputs.prepareInputMap(properties, configuration), script, Any::class.java)
            configuration.setValue(property, toPropertyValue(property, result), DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
        }
    }

    /** Same as [preCompute]. */
    @Throws(JavaScriptException::class)
    fun precompute(configuration: DeviceConfiguration2) {
        preCompute(configuration)
    }

    /**
     * A null result stores null, an INTEGER property gets a whole-number BigDecimal, and any other
     * type gets the result's text form.
     */
    private fun toPropertyValue(property: DeviceProperty, result: Any?): Any? = when {
        result == null -> null
        property.type == PropertyType.INTEGER -> {
            val shown = when (result) {
                is Number -> BigDecimal(result.toString())
                else -> BigDecimal(result.toString())
            }
            val raw = if (property.baseType == BaseType.FIXED) {
                // A FIXED value is turned back into the raw value as (shown − offset) / factor,
                // rounded half-up to no decimals, e.g. shown 12.35, offset 0 and factor 0.1 give
                // 123.5, stored as 124.
                shown.subtract(property.offset).divide(property.factor, 0, RoundingMode.HALF_UP)
            } else {
                shown
            }
            // Rounds a non-fixed result half-up to a whole number, e.g. 2.5 becomes 3 and −2.5
            // becomes −3; a fixed result is already whole.
            raw.setScale(0, RoundingMode.HALF_UP)
        }
        else -> result.toString()
    }
}
