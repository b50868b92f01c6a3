/*
 * Names and finds project JSON files in the app's private files directory. Each project lives in
 * PROJECT_<id>.json, and listProjectFiles returns every file whose name matches that pattern. Two
 * fixed files hold the project list and the updated projects.
 */
package ch.evvarix.nfcapp.persistence;

import android.content.Context;
import ch.ergon.android.util.Logger2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class ProjectFileStore {

    private static final Logger2.LogTag logger = new Logger2.LogTag(ProjectFileStore.class);

    /**
     * Matches names built by buildProjectFileName; for example, id 42 gives PROJECT_42.json.
     */
    static final Pattern projectFilePattern = Pattern.compile("PROJECT_.*\\.json");

    private final File directory;

    ProjectFileStore(Context context) {
        this.directory = context.getFilesDir();
    }

    private String buildProjectFileName(String projectId) {
        return "PROJECT_" + projectId + ".json";
    }

    private FilenameFilter createProjectFilter(final Pattern projectPattern) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // A null pattern accepts every file.
                return projectPattern == null || projectPattern.matcher(filename).matches();
            }
        };
    }

    public Set<File> listProjectFiles() {
        FilenameFilter filter = createProjectFilter(projectFilePattern);
        String[] names = directory.list(filter);
        Set<File> files = new LinkedHashSet<>();
        // File.list returns null if the directory cannot be read, which yields an empty set. The
        // LinkedHashSet keeps the listing's order.
        if (names != null) {
            for (String name : names) {
                files.add(new File(directory, name));
            }
        }
        return files;
    }

    public File getProjectFile(String id) {
        String projectFileName = buildProjectFileName(id);
        return new File(directory, projectFileName);
    }

    public File getProjectsFile() {
        return new File(directory, "projects.json");
    }

    public File getUpdatedProjectsFile() {
        return new File(directory, "updated_projects.json");
    }

}
