package app.project.update;

import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import site.SiteProject;

import app.task.AbstractTask;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Takes Void input, so callers pass null.
 */
public class LoadDeviceMapTask extends AbstractTask<Void, Map<String, SiteProject>> {

    private final SiteProjectRepository persistence;

    public LoadDeviceMapTask(SiteProjectRepository persistence,
                             ListeningExecutorService serviceExecutor,
                             Executor resultExecutor,
                             Executor errorExecutor) {
        super(false, serviceExecutor, resultExecutor, errorExecutor);
        this.persistence = persistence;
    }

    @Override
    protected Map<String, SiteProject> execute(Void input) {
        // Returns the repository's map directly; this task neither copies nor filters it.
        return persistence.getProjects();
    }
}
