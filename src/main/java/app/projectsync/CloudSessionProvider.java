/*
 * Builds ProjectSyncManager instances for Dagger by taking one value from each of four providers
 * and passing them in a fixed order to the manager's constructor. The constructor and create()
 * only store the providers, and nothing is resolved until get() runs. Each get() asks every
 * provider again and creates a new manager, so whether the dependencies are shared depends on the
 * bindings behind the providers. newInstance() skips providers for callers that already hold the
 * four dependencies.
 */
package app.projectsync;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CloudSessionProvider implements Factory<ProjectSyncManager> {
    /**
     * Each provider is kept unresolved so that every get() obtains its value at call time.
     */
    private final Provider<ProjectOverviewStore> storeProvider;
    private final Provider<CloudConnectorFactory> connectorFactoryProvider;
    private final Provider<SiteProjectRepository> sitePersistenceProvider;
    private final Provider<UpdatedProjectsStore> updatedProjectsStoreProvider;

    public CloudSessionProvider(Provider<ProjectOverviewStore> storeProvider, Provider<CloudConnectorFactory> connectorFactoryProvider, Provider<SiteProjectRepository> sitePersistenceProvider, Provider<UpdatedProjectsStore> updatedProjectsStoreProvider) {
        this.storeProvider = storeProvider;
        this.connectorFactoryProvider = connectorFactoryProvider;
        this.sitePersistenceProvider = sitePersistenceProvider;
        this.updatedProjectsStoreProvider = updatedProjectsStoreProvider;
    }

    public static CloudSessionProvider create(Provider<ProjectOverviewStore> storeProvider, Provider<CloudConnectorFactory> connectorFactoryProvider, Provider<SiteProjectRepository> sitePersistenceProvider, Provider<UpdatedProjectsStore> updatedProjectsStoreProvider) {
        return new CloudSessionProvider(storeProvider, connectorFactoryProvider, sitePersistenceProvider, updatedProjectsStoreProvider);
    }

    /**
     * Argument order must match the ProjectSyncManager constructor: store, connector factory,
     * site persistence, updated projects store. This can be used directly without providers.
     */
    public static ProjectSyncManager newInstance(ProjectOverviewStore store, CloudConnectorFactory connectorFactory, SiteProjectRepository sitePersistence, UpdatedProjectsStore updatedProjectsStore) {
        return new ProjectSyncManager(store, connectorFactory, sitePersistence, updatedProjectsStore);
    }

    @Override
    public ProjectSyncManager get() {
        // Providers are queried in constructor order. If any of them throws, no manager is
        // created.
        return newInstance(this.storeProvider.get(), this.connectorFactoryProvider.get(), this.sitePersistenceProvider.get(), this.updatedProjectsStoreProvider.get());
    }
}
