package app.project.update;

import app.projectsync.ProjectSyncManager;

import ch.evvarix.nfcapp.cloud.AuthenticationException;
import ch.evvarix.nfcapp.cloud.CloudAvailability;

import app.task.AbstractTask;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public class SetDeviceNameTask  extends AbstractTask<Optional<String>, Void> {

	private final ProjectSyncManager projectSyncManager;
	private final CloudAvailability cloudAvailability;

	public SetDeviceNameTask(ProjectSyncManager projectSyncManager,
							 CloudAvailability cloudAvailability,
							 ListeningExecutorService executorService,
							 Executor resultExecutor,
							 Executor errorExecutor) {
		super(false, executorService, resultExecutor, errorExecutor);
		this.projectSyncManager = projectSyncManager;
		this.cloudAvailability = cloudAvailability;
	}

	@Override
	protected Void execute(Optional<String> projectId) throws AuthenticationException {
		// Without cloud availability nothing is fetched, yet the task still completes normally.
		// With a project id only that project's overview is fetched; otherwise all are fetched.
		if ( cloudAvailability.isAvailable() ) {
			if ( projectId.isPresent() ) {
				projectSyncManager.fetchProjectOverview(projectId.get());
			} else {
				projectSyncManager.fetchProjectOverviews();
			}
		}
		return null;
	}
}
