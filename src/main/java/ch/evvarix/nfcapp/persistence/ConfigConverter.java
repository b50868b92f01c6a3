/*
 * Converts CloudPayload values to a JSON string column and back for DBFlow. A Jackson mapper,
 * built on first use, writes the wrapped payload with class names embedded for non-final types, so
 * reading into Object.class can restore the concrete types. Before reading, stored class names are
 * rewritten to the names this build uses. Any JSON failure becomes a PersistenceException.
 */
package ch.evvarix.nfcapp.persistence;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.ergon.android.util.Logger2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.IOException;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class ConfigConverter extends TypeConverter<String, CloudPayload> {

    private static final Logger2.LogTag logger = new Logger2.LogTag(ConfigConverter.class);

    private static final String sampleClassName = DeviceDataV2.Sample.class.getName();
    /**
     * Derived by text replacement. For example,
     * ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2$Sample becomes
     * ch.evvarix.cloud.client.deviceapi.v2.to.DeviceDataV2$Sample; every occurrence of server is
     * replaced.
     */
    private static final String clientClassName = sampleClassName.replace("server", "client");

    private ObjectMapper mapper;

    /**
     * Built on first use and then reused in both directions. The Guava and Kotlin modules let
     * Jackson handle those libraries' types.
     */
    private ObjectMapper getMapper() {
        if (mapper == null) {
            BasicPolymorphicTypeValidator validator =
                    BasicPolymorphicTypeValidator.builder()
                            .allowIfBaseType(Object.class)
                            .build();
            mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.registerModule(new GuavaModule());
            mapper.registerModule(new KotlinModule.Builder().build());
            // NON_FINAL default typing adds a type id to values of non-final types; the validator
            // accepts any subtype of Object.
            mapper.activateDefaultTyping(validator, ObjectMapper.DefaultTyping.NON_FINAL);
        }
        return mapper;
    }

    @Override
    public String getDBValue(CloudPayload configurationData) {
        try {
            return getMapper().writeValueAsString(configurationData.getPayload());
        } catch (JsonProcessingException e) {
            logger.error(e, "Could not map config to JSON");
            throw new PersistenceException(e);
        }
    }

    public CloudPayload getModelValue(String configJson) {
        if (configJson == null) {
            return null;
        }
        // Maps the client-package Sample name back to DeviceDataV2.Sample. It also rewrites class
        // names matching com.google.common.b.cp or com.google.common.c.cp to RegularImmutableMap,
        // so those type ids resolve on this classpath.
        String input = configJson
                .replace(clientClassName, sampleClassName)
                .replaceAll("com\\.google\\.common\\.[bc]\\.cp", "com.google.common.collect.RegularImmutableMap");
        try {
            return new CloudPayload(getMapper().readValue(input, Object.class));
        } catch (IOException e) {
            logger.error(e, "Could not map JSON to Object.");
            throw new PersistenceException(e);
        }
    }
}
