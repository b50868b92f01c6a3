/*
 * Dagger factory that makes a new CloudConnectorFactory on each get or create call. getInstance
 * returns one shared provider, which the holder class builds on first use.
 */
package ch.evvarix.nfcapp.cloud;

public final class CloudConnectorFactoryProvider implements dagger.internal.Factory<CloudConnectorFactory> {
    public static CloudConnectorFactoryProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static CloudConnectorFactory create() {
        return new CloudConnectorFactory();
    }

    @Override
    public CloudConnectorFactory get() {
        return create();
    }

    private static final class InstanceHolder {
        static final CloudConnectorFactoryProvider INSTANCE = new CloudConnectorFactoryProvider();
    }
}
