/*
 * Converts DeviceMetadataV3 values to a JSON string column and back for DBFlow, using a Jackson
 * mapper built on first use with default typing for non-final types. Reading first rewrites the
 * client-package class name to the server one. Null maps to null, and JSON errors surface as
 * PersistenceException.
 */
package ch.evvarix.nfcapp.persistence;

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceMetadataV3;
import ch.ergon.android.util.Logger2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class DeviceMetadataConverter extends TypeConverter<String, DeviceMetadataV3> {

    private static final Logger2.LogTag logger = new Logger2.LogTag(DeviceMetadataConverter.class);

    private static final String deviceMetadataClassName = DeviceMetadataV3.class.getName();
    /**
     * Same derivation as in ConfigConverter: each occurrence of server in the class name becomes
     * client.
     */
    private static final String clientClassName = deviceMetadataClassName.replace("server", "client");

    private ObjectMapper mapper;

    private ObjectMapper getMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Unlike ConfigConverter, this keeps the mapper's own polymorphic type validator and
            // registers no extra modules.
            mapper.activateDefaultTyping(mapper.getPolymorphicTypeValidator(), ObjectMapper.DefaultTyping.NON_FINAL);
        }
        return mapper;
    }

    @Override
    public String getDBValue(DeviceMetadataV3 metadata) {
        try {
            //noinspection UnnecessaryLocalVariable
            String json = getMapper().writeValueAsString(metadata);
            return json;
        } catch (JsonProcessingException e) {
            logger.error(e, "Could not map config to JSON");
            throw new PersistenceException(e);
        }
    }

    public DeviceMetadataV3 getModelValue(String configJson) {
        if (configJson == null) {
            return null;
        }
        // After this replacement, type ids written with the client-package name resolve to
        // DeviceMetadataV3. The target type is fixed, so no cast is needed.
        String input = configJson
                .replace(clientClassName, deviceMetadataClassName);
        try {
            return getMapper().readValue(input, DeviceMetadataV3.class);
        } catch (IOException e) {
            logger.error(e, "Could not map config to JSON");
            throw new PersistenceException(e);
        }
    }
}
