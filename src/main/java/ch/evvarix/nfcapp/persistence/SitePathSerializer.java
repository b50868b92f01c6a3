/*
 * DBFlow type converter that stores a SitePath as compact JSON in a string column and turns it
 * back into a SitePath when a model is loaded. Both directions share one lazily built Jackson
 * mapper, and Jackson failures are logged and rethrown as PersistenceException.
 */
package ch.evvarix.nfcapp.persistence;

import ch.evvarix.cloud.sitemodel.SitePath;
import ch.ergon.android.util.Logger2.LogTag;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.io.IOException;

public class SitePathSerializer extends TypeConverter<String, SitePath> {

    private static final LogTag log = new LogTag(SitePathSerializer.class);
    private ObjectMapper mapper;

    /**
     * Builds the mapper only on first use and returns the same instance on every later call.
     */
    private ObjectMapper createMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            // Output stays on one line, unlike the indented JSON written by ProjectOverviewStore.
            mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mapper;
    }

    @Override
    public String getDBValue(SitePath data) {
        try {
            return createMapper().writeValueAsString(data);
        } catch (JsonProcessingException e) {
            log.logException(e, "Could not map config to JSON");
            throw new PersistenceException(e);
        }
    }

    @Override
    public SitePath getModelValue(String json) {
        // A null column value maps to a null SitePath instead of a parse error.
        if (json == null) {
            return null;
        }
        try {
            return createMapper().readValue(json, SitePath.class);
        } catch (IOException e) {
            log.logException(e, "Could not map JSON to SitePath");
            throw new PersistenceException(e);
        }
    }
}
