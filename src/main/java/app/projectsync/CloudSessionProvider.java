package app.projectsync;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;
import ch.evvarix.nfcapp.persistence.ProjectRepository;
import ch.evvarix.nfcapp.persistence.ProjectRepository2;

import y3.c_2;
import y3.f_2;

/**
 * Each get builds a new ProjectSyncManager and resolves all four dependencies from their providers
 * at that moment. Instances are never shared.
 */
public final class CloudSessionProvider implements c_2<ProjectSyncManager> {
    private final f_2<ProjectOverviewStore> storeProvider;
    private final f_2<CloudConnectorFactory> connectorFactoryProvider;
    private final f_2<ProjectRepository> settingsProvider;
    private final f_2<ProjectRepository2> credentialsProvider;

    public CloudSessionProvider(f_2<ProjectOverviewStore> storeProvider, f_2<CloudConnectorFactory> connectorFactoryProvider, f_2<ProjectRepository> settingsProvider, f_2<ProjectRepository2> credentialsProvider) {
        this.storeProvider = storeProvider;
        this.connectorFactoryProvider = connectorFactoryProvider;
        this.settingsProvider = settingsProvider;
        this.credentialsProvider = credentialsProvider;
    }

    public static CloudSessionProvider create(f_2<ProjectOverviewStore> storeProvider, f_2<CloudConnectorFactory> connectorFactoryProvider, f_2<ProjectRepository> settingsProvider, f_2<ProjectRepository2> credentialsProvider) {
        return new CloudSessionProvider(storeProvider, connectorFactoryProvider, settingsProvider, credentialsProvider);
    }

    /**
     * Argument order must match the ProjectSyncManager constructor: store, connector factory,
     * settings repository, credentials repository. This can be used directly without providers.
     */
    public static ProjectSyncManager newInstance(ProjectOverviewStore store, CloudConnectorFactory connectorFactory, ProjectRepository settings, ProjectRepository2 credentials) {
        return new ProjectSyncManager(store, connectorFactory, settings, credentials);
    }

    @Override
    public ProjectSyncManager get() {
        return newInstance(this.storeProvider.get(), this.connectorFactoryProvider.get(), this.settingsProvider.get(), this.credentialsProvider.get());
    }
}
