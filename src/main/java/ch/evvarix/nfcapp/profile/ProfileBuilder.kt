/*
 * Turns a device profile XML stream into a DeviceProfile, or, for listing an external file, into a
 * ProfileDescriptor read from the root element alone. Both paths first go through parse, which
 * refuses ill-formed XML and any root other than <deviceProfile>. Attributes are then read through
 * required and optional, so a missing or malformed value surfaces as IllegalArgumentException.
 * build and readDescriptor turn that into a ValidationException naming the file, so callers only
 * ever catch one exception type. The class keeps no state, so one instance can build any number of
 * files.
 */
package ch.evvarix.nfcapp.profile

import android.net.Uri
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.PoweredOption
import ch.evvarix.nfcapp.profile.DeviceProfile.ProfileOrigin
import org.w3c.dom.Element
import org.xml.sax.SAXException
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

/**
 * Reads a device profile file (XML):
 * ```
 * <deviceProfile title="VAV AP" headerVersion="4" dataVersion="0x3E0022" poweredOption="no" demoOnly="false">
 *   <dataProfile id="eEI7aj38" version="0.1" main="true"/>
 *   <brokeredSlave type="MID_SENSOR" dataProfile="D45EuDN7" serialNumberProperty="..."/>
 *   <property name="Vnom" dataProfile="D45EuDN8" datapoint="10" type="INTEGER" baseType="FIXED"
 *             address="0x0040" size="2" signed="false" factor="0.1" offset="0" precision="1"
 *             unit="M3_PER_HOUR" min="0" max="20000" default="3000" memory="EEPROM" access="READ_WRITE"/>
 *   <property name="FlowPercent" location="COMPUTED" type="INTEGER"><script>return ...;</script></property>
 * </deviceProfile>
 * ```
 * Numbers are decimal or hex ("0x..."); min, max and default are raw device values.
 * What the file says is checked later by the profile validator; this only refuses files it cannot read.
 */
class ProfileBuilder {

    /**
     * @throws ValidationException if the file is not a readable device profile
     */
    @Throws(ValidationException::class)
    fun build(input: InputStream, descriptor: ProfileDescriptor): DeviceProfile =
        build(input, descriptor.name, descriptor.origin)

    /**
     * Takes the name and origin directly, so a profile can be built without a ProfileDescriptor;
     * loadBuiltInProfile uses this form with BUILT_IN.
     */
    @Throws(ValidationException::class)
    fun build(input: InputStream, name: String, origin: ProfileOrigin): DeviceProfile {
        // parse throws ValidationException itself, so it stays outside the try that rewraps
        // IllegalArgumentException.
        val root = parse(input, name)
        try {
            val dataProfiles = mutableListOf<DataProfileId>()
            var mainDataProfile: DataProfileId? = null
            val slaves = mutableListOf<BrokeredSlave>()
            val properties = mutableListOf<DeviceProperty>()
            // Children are read in document order. A brokeredSlave only finds data profiles
            // declared above it, and a property only gets the main data profile as its default
            // when main="true" came earlier; otherwise it gets the first data profile seen so far.
            for (element in children(root)) {
                when (element.tagName) {
                    "dataProfile" -> {
                        val id = DataProfileId(required(element, "id"), required(element, "version"))
                        dataProfiles.add(id)
                        // If several elements say main="true", the last one read wins.
                        if (element.getAttribute("main") == "true") mainDataProfile = id
                    }
                    "brokeredSlave" -> {
                        val dataProfileId = required(element, "dataProfile")
                        slaves.add(
                            BrokeredSlave(
                                SlaveType.valueOf(required(element, "type")),
                                dataProfiles.firstOrNull { it.id == dataProfileId }
                                    ?: throw IllegalArgumentException("brokeredSlave names unknown data profile '$dataProfileId'"),
                                optional(element, "serialNumberProperty")
                            )
                        )
                    }
                    "property" -> properties.add(readProperty(element, mainDataProfile ?: dataProfiles.firstOrNull()))
                    else -> throw IllegalArgumentException("unknown element <${element.tagName}>")
                }
            }
            // Without any main="true", the first <dataProfile> becomes the main one; a file with
            // no <dataProfile> at all is refused.
            val main = mainDataProfile ?: dataProfiles.firstOrNull()
                ?: throw IllegalArgumentException("no <dataProfile>")
            // number accepts decimal or hex and toInt keeps only the integer part, so
            // dataVersion="0x3E0022" becomes 4063266 and "4.7" would become 4.
            return DeviceProfile(
                name,
                optional(root, "title") ?: name,
                number(required(root, "headerVersion")).toInt(),
                number(required(root, "dataVersion")).toInt(),
                origin,
                main,
                dataProfiles,
                slaves,
                root.getAttribute("demoOnly") == "true",
                poweredOption(optional(root, "poweredOption")),
                properties
            )
        } catch (e: IllegalArgumentException) {
            // NumberFormatException and the IllegalArgumentException thrown by enum valueOf for an
            // unknown name are both subclasses, so bad numbers and unknown types or units are
            // refused here as well.
            throw ValidationException("Device profile '$name' cannot be read: ${e.message}")
        }
    }

    /**
     * Only the root of the file: enough to list an external profile.
     *
     * @throws ValidationException if the file is not a readable device profile
     */
    @Throws(ValidationException::class)
    fun readDescriptor(input: InputStream, name: String, location: Uri?): ProfileDescriptor {
        val root = parse(input, name)
        try {
            // Reads only the root's attributes and <dataProfile> children, with the origin always
            // EXTERNAL_STORAGE; properties and main flags are not checked, so a file listed here
            // can still fail build.
            return ProfileDescriptor(
                name,
                ProfileOrigin.EXTERNAL_STORAGE,
                optional(root, "title") ?: name,
                number(required(root, "headerVersion")).toInt(),
                number(required(root, "dataVersion")).toInt(),
                children(root).filter { it.tagName == "dataProfile" }
                    .map { DataProfileId(required(it, "id"), required(it, "version")) },
                poweredOption(optional(root, "poweredOption")),
                location
            )
        } catch (e: IllegalArgumentException) {
            throw ValidationException("Device profile '$name' cannot be read: ${e.message}")
        }
    }

    private fun parse(input: InputStream, name: String): Element {
        val document = try {
            val factory = DocumentBuilderFactory.newInstance()
            // Without namespace awareness, tagName is the name as written, so a prefixed root such
            // as p:deviceProfile fails the check below.
            factory.isNamespaceAware = false
            factory.newDocumentBuilder().parse(input)
        } catch (e: SAXException) {
            throw ValidationException("Device profile '$name' is not well-formed XML: ${e.message}")
        } catch (e: IOException) {
            throw ValidationException("Device profile '$name' cannot be read: ${e.message}")
        } catch (e: ParserConfigurationException) {
            throw ValidationException("Device profile '$name' cannot be read: ${e.message}")
        }
        val root = document.documentElement
        if (root.tagName != "deviceProfile") {
            throw ValidationException("Device profile '$name' has root <${root.tagName}>, expected <deviceProfile>")
        }
        return root
    }

    private fun readProperty(element: Element, defaultDataProfile: DataProfileId?): DeviceProperty {
        // Read outside the try, so a missing name is reported without the "property '...'" prefix.
        val name = required(element, "name")
        try {
            // The datapoint's data profile comes from the attribute, else from the profile's
            // default data profile.
            val dataProfile = optional(element, "dataProfile") ?: defaultDataProfile?.id ?: ""
            val location = optional(element, "location")?.let { DeviceProperty.Location.valueOf(it) } ?: DeviceProperty.Location.DEVICE
            val memory = optional(element, "memory") ?: "EEPROM"
            require(memory == "EEPROM" || memory == "RAM") { "memory must be EEPROM or RAM, not '$memory'" }
            val access = optional(element, "access") ?: "READ"
            // With the memory check above, this limits Access.of to four cases; for example,
            // memory="RAM" access="READ_WRITE" gives RAM_READ_WRITE.
            require(access == "READ" || access == "READ_WRITE") { "access must be READ or READ_WRITE, not '$access'" }
            // factor and offset go through BigDecimal directly rather than number, so a hex factor
            // such as "0x10" throws NumberFormatException and the property is refused. A missing
            // datapoint falls back to the property name.
            val builder = DeviceProperty.Builder(name)
                .setDatapoint(DevicePropertyId(dataProfile, optional(element, "datapoint") ?: name))
                .setType(optional(element, "type")?.let { PropertyType.valueOf(it) } ?: PropertyType.INTEGER)
                .setBaseType(optional(element, "baseType")?.let { BaseType.valueOf(it) } ?: BaseType.INT)
                .setFactor(optional(element, "factor")?.let { BigDecimal(it) } ?: BigDecimal.ONE)
                .setOffset(optional(element, "offset")?.let { BigDecimal(it) } ?: BigDecimal.ZERO)
                .setPrecision(optional(element, "precision")?.let { number(it).toInt() } ?: 0)
                .setUnit(optional(element, "unit")?.let { Unit.valueOf(it) })
                .setAccess(DeviceProperty.Access.of(memory == "EEPROM", access == "READ_WRITE"))
                .setLocation(location)
                .setMinValue(optional(element, "min")?.let { number(it) })
                .setMaxValue(optional(element, "max")?.let { number(it) })
                .setAddress(optional(element, "address")?.let { number(it).toInt() } ?: 0)
                .setSize(optional(element, "size")?.let { number(it).toInt() } ?: 0)
                .setSigned(element.getAttribute("signed") == "true")
                .setDescription(optional(element, "description"))
                .setSoftwareModuleName(optional(element, "softwareModule"))
            // Only the first <script> child counts, and its text is trimmed.
            children(element).firstOrNull { it.tagName == "script" }?.let {
                builder.setScript(JavaScriptFunction(it.textContent.trim()))
            }
            // The default is parsed by a throwaway property built with everything set so far,
            // because parseValue depends on the type. For example, default="2.5" on an INTEGER
            // property fails setScale with UNNECESSARY and throws ArithmeticException, caught
            // below.
            if (element.hasAttribute("default")) {
                builder.setDefaultValue(builder.build().parseValue(element.getAttribute("default")))
            }
            return builder.build()
        } catch (e: IllegalArgumentException) {
            // The property name is added here and build adds the file name, giving "Device profile
            // 'X' cannot be read: property 'Vnom': ...".
            throw IllegalArgumentException("property '$name': ${e.message}", e)
        } catch (e: ArithmeticException) {
            throw IllegalArgumentException("property '$name': ${e.message}", e)
        }
    }

    private fun children(element: Element): List<Element> {
        val nodes = element.childNodes
        // Keeps only element nodes among the direct children, so white space text and XML comments
        // between tags are skipped.
        return (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
    }

    private fun required(element: Element, attribute: String): String =
        optional(element, attribute) ?: throw IllegalArgumentException("<${element.tagName}> lacks attribute '$attribute'")

    /**
     * An attribute that is present but empty yields an empty string, not null, so the defaults in
     * callers do not apply to it.
     */
    private fun optional(element: Element, attribute: String): String? =
        if (element.hasAttribute(attribute)) element.getAttribute(attribute) else null

    private fun poweredOption(text: String?): PoweredOption = when (text) {
        // A missing poweredOption attribute counts the same as "no".
        null, "no" -> PoweredOption.NO
        "powered" -> PoweredOption.POWERED
        else -> throw IllegalArgumentException("poweredOption must be 'no' or 'powered', not '$text'")
    }

    companion object {
        /** A decimal or "0x" hex number. */
        fun number(text: String): BigDecimal {
            val trimmed = text.trim()
            // Only a leading 0x or 0X selects hex, so "-0x10" takes the decimal branch and throws
            // NumberFormatException, and hex values are always whole and non-negative.
            return if (trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
                BigDecimal(java.math.BigInteger(trimmed.substring(2), 16))
            } else {
                BigDecimal(trimmed)
            }
        }
    }
}
