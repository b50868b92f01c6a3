package app.project.update;

import app.projectsync.ProjectSyncManager;

import ch.evvarix.nfcapp.cloud.AuthenticationException;
import ch.evvarix.nfcapp.cloud.CloudAvailability;

import app.task.AbstractTask;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public class SetDeviceNameTask  extends AbstractTask<Optional<String>, Void> {

	private final ProjectSyncManager nameStore;
	private final CloudAvailability cloudSession;

	public SetDeviceNameTask(ProjectSyncManager deviceNameStore,
							 CloudAvailability cloudSession,
							 ListeningExecutorService executorService,
							 Executor resultExecutor,
							 Executor errorExecutor) {
		super(false, executorService, resultExecutor, errorExecutor);
		this.nameStore = deviceNameStore;
		this.cloudSession = cloudSession;
	}

	@Override
	protected Void execute(Optional<String> deviceUuid) throws AuthenticationException {
		// Without cloud availability nothing is fetched, yet the task still completes normally.
		// With a uuid only that project's overview is fetched; otherwise all are fetched.
		if ( cloudSession.isAvailable() ) {
			if ( deviceUuid.isPresent() ) {
				nameStore.fetchProjectOverview(deviceUuid.get());
			} else {
				nameStore.fetchProjectOverviews();
			}
		}
		return null;
	}
}
