package ch.evvarix.nfcapp.persistence;

import ch.evvarix.cloud.sitemodel.SitePath;
import ch.ergon.android.util.logging.Logger;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class SitePathSerializer extends i3.h_2<String, SitePath> {

    private static final Logger log = new Logger(SitePathSerializer.class);
    private ObjectMapper mapper;

    /**
     * Builds the mapper on first use and reuses it afterwards. Output is single-line JSON without
     * null fields, and unknown properties are ignored on read.
     */
    private ObjectMapper createMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mapper;
    }

    @Override
    public String a(SitePath data) {
        try {
            return createMapper().writeValueAsString(data);
        } catch (JsonProcessingException e) {
            log.logException(e, "Could not map config to JSON");
            throw new PersistenceException(e);
        }
    }
}
