/*
 * Dagger factory that builds an AssistantCloudRequestFactory from three injected providers: a
 * value mapper, a configuration factory and a connector factory. of and the constructor only store
 * the providers. get resolves them when it is called and hands them to the static create, which
 * passes them on unchanged.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.impl.AssistantCloudRequestFactory;
import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

public final class CloudServiceProvider implements dagger.internal.Factory<AssistantCloudRequestFactory> {
    private final javax.inject.Provider<VavapValueMapper> serviceProvider;
    private final javax.inject.Provider<ConfigurationFactory> configurationFactoryProvider;
    private final javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

    public CloudServiceProvider(javax.inject.Provider<VavapValueMapper> serviceProvider, javax.inject.Provider<ConfigurationFactory> configurationFactoryProvider, javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        this.serviceProvider = serviceProvider;
        this.configurationFactoryProvider = configurationFactoryProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    }

    public static CloudServiceProvider of(javax.inject.Provider<VavapValueMapper> serviceProvider, javax.inject.Provider<ConfigurationFactory> configurationFactoryProvider, javax.inject.Provider<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        return new CloudServiceProvider(serviceProvider, configurationFactoryProvider, cloudConnectorFactoryProvider);
    }

    /**
     * Builds the request factory straight from ready instances, without providers. The argument
     * order matches the AssistantCloudRequestFactory constructor.
     */
    public static AssistantCloudRequestFactory create(VavapValueMapper service, ConfigurationFactory configurationFactory, CloudConnectorFactory connectorFactory) {
        return new AssistantCloudRequestFactory(service, configurationFactory, connectorFactory);
    }

    @Override
    public AssistantCloudRequestFactory get() {
        // Each call resolves the three providers again and builds a new
        // AssistantCloudRequestFactory, so none is kept between calls.
        return create(this.serviceProvider.get(), this.configurationFactoryProvider.get(), this.cloudConnectorFactoryProvider.get());
    }
}
