package app.projectsync;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get builds a new ProjectSyncManager and resolves all four dependencies from their providers
 * at that moment. Instances are never shared.
 */
public final class CloudSessionProvider implements Factory<ProjectSyncManager> {
    private final Provider<ProjectOverviewStore> storeProvider;
    private final Provider<CloudConnectorFactory> connectorFactoryProvider;
    private final Provider<SiteProjectRepository> settingsProvider;
    private final Provider<UpdatedProjectsStore> credentialsProvider;

    public CloudSessionProvider(Provider<ProjectOverviewStore> storeProvider, Provider<CloudConnectorFactory> connectorFactoryProvider, Provider<SiteProjectRepository> settingsProvider, Provider<UpdatedProjectsStore> credentialsProvider) {
        this.storeProvider = storeProvider;
        this.connectorFactoryProvider = connectorFactoryProvider;
        this.settingsProvider = settingsProvider;
        this.credentialsProvider = credentialsProvider;
    }

    public static CloudSessionProvider create(Provider<ProjectOverviewStore> storeProvider, Provider<CloudConnectorFactory> connectorFactoryProvider, Provider<SiteProjectRepository> settingsProvider, Provider<UpdatedProjectsStore> credentialsProvider) {
        return new CloudSessionProvider(storeProvider, connectorFactoryProvider, settingsProvider, credentialsProvider);
    }

    /**
     * Argument order must match the ProjectSyncManager constructor: store, connector factory,
     * settings repository, credentials repository. This can be used directly without providers.
     */
    public static ProjectSyncManager newInstance(ProjectOverviewStore store, CloudConnectorFactory connectorFactory, SiteProjectRepository settings, UpdatedProjectsStore credentials) {
        return new ProjectSyncManager(store, connectorFactory, settings, credentials);
    }

    @Override
    public ProjectSyncManager get() {
        return newInstance(this.storeProvider.get(), this.connectorFactoryProvider.get(), this.settingsProvider.get(), this.credentialsProvider.get());
    }
}
