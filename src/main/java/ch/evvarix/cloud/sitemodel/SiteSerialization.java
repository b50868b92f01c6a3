package ch.evvarix.cloud.sitemodel;

import ch.evvarix.cloud.sitemodel.model.Site;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for SiteModel serialization
 *
 */
public class SiteSerialization {

    /**
     * One mapper is built per instance and shared by every read and write, so all of them follow
     * the settings made in createObjectMapper.
     */
    private final ObjectMapper objectMapper = createObjectMapper();
    
    public SiteSerialization() {
    }

    /**
     * Creates a site model object with a given json string
     * @param aJSONString
     * @return a Site object according to the given string
     * @throws SerializationException
     */
    public Site getSiteFor(String aJSONString) throws SerializationException {
        try {
            // JSON syntax errors and type mismatches arrive as IOException subtypes and are
            // wrapped, so callers only handle SerializationException.
            Site site = objectMapper.readValue(aJSONString, Site.class);
            return site;
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    /**
     * Creates a site model object with a given inputstream to a json string
     * @param aStream
     * @return a Site Object according to the given inputstream
     * @throws SerializationException
     */
    public Site getSiteFor(InputStream aStream) throws SerializationException {
        try {
            Site site = objectMapper.readValue(aStream, Site.class);
            return site;
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    /**
     * Creates a site model object with a given json file
     * @param aFile
     * @return a Site object according to the given file
     * @throws SerializationException
     */
    public Site getSiteFor(File aFile) throws SerializationException {
        try {
            Site site = objectMapper.readValue(aFile, Site.class);
            return site;
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    /**
     * Output is indented and leaves out null properties. Input ignores JSON properties that the
     * target class does not declare, so extra fields in a file do not make reading fail.
     */
    private ObjectMapper createObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);  // pretty-print
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); // omit null properties
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); // ignore unknown properties (allow for extensibility)

        return objectMapper;
    }

    /**
     * Maps a given object to an json string
     * @param anObject Object the json string should be mapped to
     * @return a json string corresponding the object
     * @throws SerializationException
     */
    public String objectToString(Object anObject) throws SerializationException {
        try {
            // Because of NON_NULL, null fields of anObject are left out of the string rather than
            // written as null.
            String string = objectMapper.writeValueAsString(anObject);
            return string;
        } catch (JsonProcessingException e) {
            throw new SerializationException(e);
        }
    }

    /**
     * Writes a Site object to a json file
     * @param aSite Site: Site object to be written to a file
     * @param aFile File: file
     * @throws SerializationException
     */
    public void writeToFile(Site aSite, File aFile)
            throws SerializationException {
        try {
            // Jackson creates aFile if it is missing and overwrites it if it exists.
            objectMapper.writeValue(aFile, aSite);
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

}
