package app.project.update;

import app.async.AsyncLoader;
import site.SiteProject;

import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

/**
 * Loads site projects by key from the repository.
 */
public class ProfileCacheLoader extends AsyncLoader<String, SiteProject> {

    private final SiteProjectRepository store;

    public ProfileCacheLoader(SiteProjectRepository store, ListeningExecutorService defaultExecutor, Executor backgroundExecutor,
                              Executor foregroundExecutor) {
        super(true, defaultExecutor, backgroundExecutor, foregroundExecutor);
        this.store = store;
    }

    @Override
    protected SiteProject load(String key) {
        // The repository is prepared for the key before the lookup. A key with no stored project
        // loads as null rather than as an absent Optional.
        this.store.reload();
        return this.store.findProject(key).orNull();
    }

    /** Writes the stored project with this id back to its file. */
    public void save(String projectId) {
        this.store.saveProject(projectId);
    }
}
