/*
 * Produces a CloudRequestExecutorDelegate from the module and nine providers. get() resolves each
 * provider left to right and hands the values to proxyProvide. proxyProvide calls
 * AppModule.createCloudRequestExecutor and turns a null result into a NullPointerException. Two
 * providers yield the same type, CloudRequestType, so the site and device handlers are told apart
 * only by position; the module puts the site handler first in the list it builds.
 */
package app.di;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;

import java.util.concurrent.ExecutorService;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CloudRequestExecutorFactory implements Factory<CloudRequestExecutorDelegate> {
  private final AppModule module;

  private final Provider<Bus> eventBusProvider;

  private final Provider<CloudAvailability> cloudAvailabilityProvider;

  private final Provider<CloudRequestStore> cloudRequestStoreProvider;

  private final Provider<CloudConnectorFactory> factoryProvider;

  /**
   * Holds a plain ExecutorService, unlike CloudExecutorFactory and CloudServiceFactory, which take
   * a ListeningExecutorService and two Executors.
   */
  private final Provider<ExecutorService> serviceProvider;

  /**
   * The first of the two same-typed handler providers. Its value lands at index 0 of the handler
   * list built by createCloudRequestExecutor.
   */
  private final Provider<CloudRequestType> siteHandlerProvider;

  /**
   * Its value is placed second in that list. Swapping this provider with siteHandlerProvider at
   * construction still compiles but reverses the list.
   */
  private final Provider<CloudRequestType> deviceHandlerProvider;

  private final Provider<BackgroundUploadScheduler> schedulerProvider;

  private final Provider<AssistantEventLogEventHandler> eventLogEventHandlerProvider;

  /**
   * Stores the providers without querying them, so building the factory creates none of the
   * dependencies.
   */
  public CloudRequestExecutorFactory(
      AppModule module,
      Provider<Bus> eventBusProvider,
      Provider<CloudAvailability> cloudAvailabilityProvider,
      Provider<CloudRequestStore> cloudRequestStoreProvider,
      Provider<CloudConnectorFactory> factoryProvider,
      Provider<ExecutorService> serviceProvider,
      Provider<CloudRequestType> siteHandlerProvider,
      Provider<CloudRequestType> deviceHandlerProvider,
      Provider<BackgroundUploadScheduler> schedulerProvider,
      Provider<AssistantEventLogEventHandler> eventLogEventHandlerProvider) {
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

  /**
   * Takes the same parameters in the same order as the constructor and adds no validation.
   */
  public static CloudRequestExecutorFactory create(
      AppModule module,
      Provider<Bus> eventBusProvider,
      Provider<CloudAvailability> cloudAvailabilityProvider,
      Provider<CloudRequestStore> cloudRequestStoreProvider,
      Provider<CloudConnectorFactory> factoryProvider,
      Provider<ExecutorService> serviceProvider,
      Provider<CloudRequestType> siteHandlerProvider,
      Provider<CloudRequestType> deviceHandlerProvider,
      Provider<BackgroundUploadScheduler> schedulerProvider,
      Provider<AssistantEventLogEventHandler> eventLogEventHandlerProvider) {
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

  public static CloudRequestExecutorDelegate proxyProvide(
      AppModule instance,
      Bus eventBus,
      CloudAvailability cloudAvailability,
      CloudRequestStore cloudRequestStore,
      CloudConnectorFactory cloudConnectorFactory,
      ExecutorService executorService,
      CloudRequestType siteHandler,
      CloudRequestType deviceHandler,
      BackgroundUploadScheduler scheduler,
      AssistantEventLogEventHandler eventLogEventHandler) {
    // The module wraps the two handlers in an ImmutableList, so a null handler fails there before
    // this check is reached. This check guards only the returned delegate.
    return Preconditions.checkNotNullFromProvides(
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
    // A new delegate is built on each get(), since the module always constructs one. The providers
    // are asked in argument order, eventBusProvider first.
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
