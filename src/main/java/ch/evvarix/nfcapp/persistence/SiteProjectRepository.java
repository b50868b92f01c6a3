/*
 * Keeps site projects in memory keyed by project id, loaded lazily from the project files of a
 * ProjectFileStore and parsed through SiteSerialization. Every public accessor calls ensureLoaded
 * first, so the map is built on first use and rebuilt after reload clears it. Files that cannot be
 * turned into a project are deleted while loading. importProject parses text, adds the project to
 * the map and writes its file; addProject changes only the map.
 */
package ch.evvarix.nfcapp.persistence;

import ch.evvarix.cloud.sitemodel.SerializationException;
import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.SiteSerialization;
import ch.evvarix.cloud.sitemodel.model.Site;
import ch.ergon.android.util.Logger2.LogTag;

import com.google.common.base.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import site.SiteProject;

public class SiteProjectRepository {

    private static final LogTag log = new LogTag(SiteProjectRepository.class);

    private final ProjectFileStore fileLayout;
    private final SiteSerialization serialization;

    /**
     * Null means not loaded yet; getProjects hands out this same mutable map, so callers see later
     * changes and can alter it.
     */
    private Map<String, SiteProject> projects;

    public SiteProjectRepository(ProjectFileStore fileLayout, SiteSerialization serialization) {
        this.fileLayout = fileLayout;
        this.serialization = serialization;
    }

    private void ensureLoaded() {
        // The map is assigned before loading, so a SiteException midway keeps whatever was loaded
        // so far, and no retry happens until reload.
        if (projects == null) {
            projects = new HashMap<>();
            try {
                loadAllFiles();
            } catch (SiteException e) {
                log.error("could not load projects");
            }
        }
    }

    private void loadAllFiles() throws SiteException {
        for (File f : fileLayout.listProjectFiles()) {
            SiteProject site = readProjectFile(f);
            // A file that yields no project is deleted; if two files carry the same project id,
            // the one listed later replaces the earlier entry.
            if(site != null) {
                projects.put(site.getProjectId(), site);
            } else if(! f.delete()) {
                log.warn("could not clear unreadable file: " + f.getName());
            }
        }
    }
    
    private SiteProject toProject(Site site) {
        // Both a failed parse and a site without metadata give null, which callers treat as
        // unreadable data.
        if(site == null || site.getSiteMetadata() == null) {
            log.error("Invalid site: " + site);
            return null;
        }
        String id = site.getSiteMetadata().getProjectId();
        String name = site.getSiteMetadata().getName();
        String version = site.getSiteMetadata().getVersion();
        SiteProject result = new SiteProject(id, name, version);
        result.setSite(site);
        return result;
    }

    private SiteProject readProjectFile(File f) {
        Site site;
        try {
            site = serialization.getSiteFor(f);
        } catch (SerializationException e) {
            log.logException(e, "Cloud not load file: " + f.getName());
            site = null;
        }
        return toProject(site);
    }
    
    private SiteProject parseProject(String projectFile) {
        Site site;
        try {
            site = serialization.getSiteFor(projectFile);
        } catch (SerializationException e) {
            log.logException(e, "Cloud parse project data: " + projectFile);
            site = null;
        }
        return toProject(site);
    }

    @SneakyThrows
    private void saveToFile(SiteProject project) {
        File projectFile = fileLayout.getProjectFile(project.getProjectId());
        try {
            serialization.writeToFile(project.getSite(), projectFile);
        } catch (SerializationException e) {
            throw new SiteException("Could not save file " + projectFile.toString());
        }
    }

    public void addProject(SiteProject project) {
        ensureLoaded();
        projects.put(project.getProjectId(), project);
    }
    
    /**
     * The project enters the map before it is written, so if saving throws it stays in memory
     * without a file until reload.
     */
    public SiteProject importProject(String data) throws SiteException {
        SiteProject project = parseProject(data);
        if (project == null) {
            throw new SiteException("Could not parse project data");
        }
        addProject(project);
        saveToFile(project);
        return project;
    }

    public boolean deleteAllProjects() {
        boolean result = true;
        // Iterates over a copy because deleteProject removes entries from the map being walked; a
        // failed deletion is logged, the loop goes on, and the result becomes false.
        for (SiteProject project : new ArrayList<>(getProjects().values())) {
            try {
                deleteProject(project);
            } catch (SiteException e) {
                log.logException(e, "Error deleting project data: %s", project.getName());
                result = false;
            }
        }
        return result;
    }

    public void deleteProject(SiteProject project) throws SiteException {
        deleteProjectById(project.getProjectId());
    }

    public void deleteProjectById(String projectId) throws SiteException {
        ensureLoaded();
        File toDelete = fileLayout.getProjectFile(projectId);
        // The map entry is removed only after the file is gone, so a failed delete keeps the
        // project listed; a project whose file is already missing also fails here.
        if (!toDelete.delete()) {
            throw new SiteException("Could not delete file " + toDelete.toString());
        }
        projects.remove(projectId);
    }

    public Optional<SiteProject> findProject(String projectId) {
        ensureLoaded();
        return Optional.fromNullable(projects.get(projectId));
    }

    public Map<String, SiteProject> getProjects() {
        ensureLoaded();
        return projects;
    }

    public void reload() {
        log.info("Resetting and reloading site data");
        projects = null;
        ensureLoaded();
    }

    /**
     * An unknown id is logged and ignored instead of being treated as an error.
     */
    public void saveProject(String projectId) {
        ensureLoaded();
        SiteProject project = projects.get(projectId);
        if (project == null) {
            log.warn("no project to save: " + projectId);
            return;
        }
        saveToFile(project);
    }

}
