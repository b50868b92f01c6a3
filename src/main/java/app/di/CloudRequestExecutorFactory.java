package app.di;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;

import java.util.concurrent.ExecutorService;

import v3.b_2;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Supplies the CloudRequestExecutorDelegate. AppModule.createCloudRequestExecutor packs the two
 * handlers into a list before building it.
 */
public final class CloudRequestExecutorFactory implements c_2<CloudRequestExecutorDelegate> {
  private final AppModule module;

  private final f_2<b_2> eventBusProvider;

  private final f_2<CloudAvailability> cloudAvailabilityProvider;

  private final f_2<CloudRequestStore> cloudRequestStoreProvider;

  private final f_2<CloudConnectorFactory> factoryProvider;

  private final f_2<ExecutorService> serviceProvider;

  /**
   * Lands first in the handler list. It shares its type with deviceHandlerProvider, so swapping
   * the two still compiles but reverses the list order.
   */
  private final f_2<CloudRequestType> siteHandlerProvider;

  /**
   * Lands second in the handler list.
   */
  private final f_2<CloudRequestType> deviceHandlerProvider;

  private final f_2<BackgroundUploadScheduler> schedulerProvider;

  private final f_2<AssistantEventLogEventHandler> eventLogEventHandlerProvider;

  public CloudRequestExecutorFactory(
      AppModule module,
      f_2<b_2> eventBusProvider,
      f_2<CloudAvailability> cloudAvailabilityProvider,
      f_2<CloudRequestStore> cloudRequestStoreProvider,
      f_2<CloudConnectorFactory> factoryProvider,
      f_2<ExecutorService> serviceProvider,
      f_2<CloudRequestType> siteHandlerProvider,
      f_2<CloudRequestType> deviceHandlerProvider,
      f_2<BackgroundUploadScheduler> schedulerProvider,
      f_2<AssistantEventLogEventHandler> eventLogEventHandlerProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.cloudAvailabilityProvider = cloudAvailabilityProvider;
    this.cloudRequestStoreProvider = cloudRequestStoreProvider;
    this.factoryProvider = factoryProvider;
    this.serviceProvider = serviceProvider;
    this.siteHandlerProvider = siteHandlerProvider;
    this.deviceHandlerProvider = deviceHandlerProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventLogEventHandlerProvider = eventLogEventHandlerProvider;
  }

  public static CloudRequestExecutorFactory create(
      AppModule module,
      f_2<b_2> eventBusProvider,
      f_2<CloudAvailability> cloudAvailabilityProvider,
      f_2<CloudRequestStore> cloudRequestStoreProvider,
      f_2<CloudConnectorFactory> factoryProvider,
      f_2<ExecutorService> serviceProvider,
      f_2<CloudRequestType> siteHandlerProvider,
      f_2<CloudRequestType> deviceHandlerProvider,
      f_2<BackgroundUploadScheduler> schedulerProvider,
      f_2<AssistantEventLogEventHandler> eventLogEventHandlerProvider) {
    return new CloudRequestExecutorFactory(
        module,
        eventBusProvider,
        cloudAvailabilityProvider,
        cloudRequestStoreProvider,
        factoryProvider,
        serviceProvider,
        siteHandlerProvider,
        deviceHandlerProvider,
        schedulerProvider,
        eventLogEventHandlerProvider);
  }

  /**
   * Static entry taking ready instances. A null siteHandler or deviceHandler makes the
   * ImmutableList.of call in the module throw NullPointerException.
   */
  public static CloudRequestExecutorDelegate proxyProvide(
      AppModule instance,
      b_2 eventBus,
      CloudAvailability cloudAvailability,
      CloudRequestStore cloudRequestStore,
      CloudConnectorFactory cloudConnectorFactory,
      ExecutorService executorService,
      CloudRequestType siteHandler,
      CloudRequestType deviceHandler,
      BackgroundUploadScheduler scheduler,
      AssistantEventLogEventHandler eventLogEventHandler) {
    return e_2.e(
        instance.createCloudRequestExecutor(
            eventBus,
            cloudAvailability,
            cloudRequestStore,
            cloudConnectorFactory,
            executorService,
            siteHandler,
            deviceHandler,
            scheduler,
            eventLogEventHandler));
  }

  @Override
  public CloudRequestExecutorDelegate get() {
    // All nine providers are asked again on every call, in this order. siteHandlerProvider must
    // stay before deviceHandlerProvider to match the proxyProvide parameters.
    return proxyProvide(
        module,
        eventBusProvider.get(),
        cloudAvailabilityProvider.get(),
        cloudRequestStoreProvider.get(),
        factoryProvider.get(),
        serviceProvider.get(),
        siteHandlerProvider.get(),
        deviceHandlerProvider.get(),
        schedulerProvider.get(),
        eventLogEventHandlerProvider.get());
  }
}
