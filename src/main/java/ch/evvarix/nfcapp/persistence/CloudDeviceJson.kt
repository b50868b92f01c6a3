/*
 * Converts a CloudDevice to and from a JSON string column for DBFlow. Both directions share one
 * lazily built Jackson mapper. Writing produces a single JSON value. Reading accepts either a bare
 * object or an array whose second element holds the device. Jackson failures in either direction
 * are logged at debug level and rethrown as PersistenceException.
 */
package ch.evvarix.nfcapp.persistence

import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.ergon.android.util.Logger2.LogTag as Logger
import com.raizlabs.android.dbflow.converter.TypeConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.IOException

class CloudDeviceJson : TypeConverter<String, CloudDevice>() {
    /**
     * The mapper is built on first use. It writes compact output, leaves out null fields and
     * ignores unknown properties, so stored JSON with extra fields still loads.
     */
    private val mapper: ObjectMapper by lazy {
        ObjectMapper()
            .registerKotlinModule()
            .configure(SerializationFeature.INDENT_OUTPUT, false)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }

    /**
     * The model is handed straight to the mapper, so a null model is written as the JSON literal
     * null rather than rejected here.
     */
    override fun getDBValue(model: CloudDevice?): String = try {
        mapper.writeValueAsString(model)
    } catch (e: JsonProcessingException) {
        logger.debug(e, "Could not map cloud device to JSON")
        throw PersistenceException(e)
    }

    /**
     * A null column value gives a null device without calling the mapper. Any other value is
     * parsed to a tree first, so its shape can pick the type token.
     */
    override fun getModelValue(data: String?): CloudDevice? = try {
        data?.let {
            mapper.readTree(it).let { root: JsonNode ->
                // In array form the device is stored as the second element.
                if (root.isArray) mapper.readValue(mapper.treeAsTokens(root[1]), ArrayDeviceTypeRef())
                else mapper.readValue(mapper.treeAsTokens(root), DeviceTypeRef())
            }
        }
    } catch (e: IOException) {
        logger.debug(e, "Could not map cloud device to JSON")
        throw PersistenceException(e)
    }

    companion object {
        private val logger = Logger(CloudDeviceJson::class.java)
    }
}
