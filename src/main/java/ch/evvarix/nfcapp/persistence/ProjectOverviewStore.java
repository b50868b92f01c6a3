/*
 * Keeps the list of project overview records in one indented JSON file from ProjectFileStore,
 * reading or rewriting the whole file on each call. findById scans a fresh readAll result, so a
 * lookup reflects the file as it is at that moment rather than a cache.
 */
package ch.evvarix.nfcapp.persistence;

import ch.evvarix.vavap.vavapapi.v1.api.to.ProjectOverviewDataV1;
import ch.ergon.android.util.Logger2.LogTag;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Optional;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.projectsync.WrappedRuntimeException;

public class ProjectOverviewStore {

    private static final LogTag log = new LogTag(ProjectOverviewStore.class);

    private final ObjectMapper mapper;
    ProjectFileStore files;

    public ProjectOverviewStore(ProjectFileStore files) {
        this.files = files;
        this.mapper = createMapper();
    }

    private ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Ignoring unknown properties lets files that carry extra fields still parse into the
        // known ones.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    public boolean deleteOverview() {
        // File.delete also returns false when the file does not exist, so deleting an absent
        // overview logs an error and reports false.
        if(!files.getProjectsFile().delete()) {
            log.error("Could not delete overview file");
            return false;
        }
        return true;
    }

    public Optional<ProjectOverviewDataV1> findById(String id) {
        for (ProjectOverviewDataV1 project : readAll()) {
            // Returns the first match; any later record with the same id is never reached.
            if(project.getId().equals(id)) {
                return Optional.of(project);
            }
        }
        return Optional.absent();
    }

    public List<ProjectOverviewDataV1> readAll() {
        try {
            return mapper.readValue(files.getProjectsFile(), new TypeReference<List<ProjectOverviewDataV1>>() {
            });
        } catch (FileNotFoundException e) {
            return Collections.emptyList();
        } catch (IOException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Replaces the whole file with the given collection; an empty collection writes an empty JSON
     * array.
     */
    public void writeAll(Collection<ProjectOverviewDataV1> projects) {
        try {
            mapper.writeValue(files.getProjectsFile(), projects);
        } catch (IOException e) {
            throw new WrappedRuntimeException(e);
        }
    }

}
