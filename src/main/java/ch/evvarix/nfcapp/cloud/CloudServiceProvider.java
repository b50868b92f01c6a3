package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

/**
 * Each get() resolves all three dependencies again and builds a new CloudService. Nothing is
 * cached here, so callers needing one shared instance must keep it themselves.
 */
public final class CloudServiceProvider implements y3.c_2<CloudService> {
    private final y3.f_2<VavapValueMapper> serviceProvider;
    private final y3.f_2<ConfigurationFactory> configurationFactoryProvider;
    private final y3.f_2<CloudConnectorFactory> cloudConnectorFactoryProvider;

    public CloudServiceProvider(y3.f_2<VavapValueMapper> serviceProvider, y3.f_2<ConfigurationFactory> configurationFactoryProvider, y3.f_2<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        this.serviceProvider = serviceProvider;
        this.configurationFactoryProvider = configurationFactoryProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    }

    public static CloudServiceProvider of(y3.f_2<VavapValueMapper> serviceProvider, y3.f_2<ConfigurationFactory> configurationFactoryProvider, y3.f_2<CloudConnectorFactory> cloudConnectorFactoryProvider) {
        return new CloudServiceProvider(serviceProvider, configurationFactoryProvider, cloudConnectorFactoryProvider);
    }

    /**
     * Argument order must match the CloudService constructor: value mapper, configuration factory,
     * connector factory.
     */
    public static CloudService create(VavapValueMapper service, ConfigurationFactory configurationFactory, CloudConnectorFactory connectorFactory) {
        return new CloudService(service, configurationFactory, connectorFactory);
    }

    @Override
    public CloudService get() {
        return create(this.serviceProvider.get(), this.configurationFactoryProvider.get(), this.cloudConnectorFactoryProvider.get());
    }
}
