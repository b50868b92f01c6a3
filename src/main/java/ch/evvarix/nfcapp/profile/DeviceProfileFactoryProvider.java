/*
 * Dagger factory for DeviceProfileFactory that holds one provider per dependency. On each get call
 * it asks all eleven providers for an instance and passes them to newFactory, which calls the
 * DeviceProfileFactory constructor with them in the same order. create is a static alternative to
 * the constructor with the same arguments.
 */
package ch.evvarix.nfcapp.profile;

import android.content.Context;

import ch.evvarix.nfcapp.profile.validation.ProfileValidator;
import ch.ergon.android.util.saf.SafTools;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceProfileFactoryProvider implements Factory<DeviceProfileFactory> {
  /**
   * The Context is resolved like every other dependency, so DeviceProfileFactory receives whatever
   * this provider returns at get time.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UiProfileReader> readerProvider;

  private final Provider<ProfileValidator> validatorProvider;

  private final Provider<ErrorCodes> catalogProvider;

  private final Provider<ProfileFileReader> fileReaderProvider;

  /**
   * Field names do not always match their types: sourceProvider yields a ProfileFilter,
   * indexProvider an IntegratedProfiles and storeProvider a FileLoader, so go by the type
   * argument.
   */
  private final Provider<ProfileFilter> sourceProvider;

  private final Provider<IntegratedProfiles> indexProvider;

  private final Provider<SafTools> safToolsProvider;

  private final Provider<ProfileBuilder> builderProvider;

  private final Provider<FileLoader> storeProvider;

  private final Provider<ProfileRepository> repositoryProvider;

  /**
   * Only stores the providers; no dependency is resolved until get is called.
   */
  public DeviceProfileFactoryProvider(Provider<Context> contextProvider,
      Provider<UiProfileReader> readerProvider, Provider<ProfileValidator> validatorProvider,
      Provider<ErrorCodes> catalogProvider, Provider<ProfileFileReader> fileReaderProvider,
      Provider<ProfileFilter> sourceProvider, Provider<IntegratedProfiles> indexProvider,
      Provider<SafTools> safToolsProvider, Provider<ProfileBuilder> builderProvider,
      Provider<FileLoader> storeProvider, Provider<ProfileRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.readerProvider = readerProvider;
    this.validatorProvider = validatorProvider;
    this.catalogProvider = catalogProvider;
    this.fileReaderProvider = fileReaderProvider;
    this.sourceProvider = sourceProvider;
    this.indexProvider = indexProvider;
    this.safToolsProvider = safToolsProvider;
    this.builderProvider = builderProvider;
    this.storeProvider = storeProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeviceProfileFactory get() {
    // Every provider is queried again on each call, so whether dependencies are shared or fresh
    // depends on how each provider is scoped, while the returned DeviceProfileFactory is a new
    // object every time.
    return newFactory(contextProvider.get(), readerProvider.get(), validatorProvider.get(), catalogProvider.get(), fileReaderProvider.get(), sourceProvider.get(), indexProvider.get(), safToolsProvider.get(), builderProvider.get(), storeProvider.get(), repositoryProvider.get());
  }

  public static DeviceProfileFactoryProvider create(Provider<Context> contextProvider,
      Provider<UiProfileReader> readerProvider, Provider<ProfileValidator> validatorProvider,
      Provider<ErrorCodes> catalogProvider, Provider<ProfileFileReader> fileReaderProvider,
      Provider<ProfileFilter> sourceProvider, Provider<IntegratedProfiles> indexProvider,
      Provider<SafTools> safToolsProvider, Provider<ProfileBuilder> builderProvider,
      Provider<FileLoader> storeProvider, Provider<ProfileRepository> repositoryProvider) {
    return new DeviceProfileFactoryProvider(contextProvider, readerProvider, validatorProvider, catalogProvider, fileReaderProvider, sourceProvider, indexProvider, safToolsProvider, builderProvider, storeProvider, repositoryProvider);
  }

  /**
   * Usable without Dagger: the caller supplies each dependency directly, and the parameter order
   * mirrors both the provider fields and the DeviceProfileFactory constructor.
   */
  public static DeviceProfileFactory newFactory(Context context, UiProfileReader uiReader,
      ProfileValidator profileValidator, ErrorCodes codeCatalog, ProfileFileReader fileReader,
      ProfileFilter filter, IntegratedProfiles profileIndex, SafTools safTools,
      ProfileBuilder profileBuilder, FileLoader loader, ProfileRepository repo) {
    return new DeviceProfileFactory(context, uiReader, profileValidator, codeCatalog, fileReader, filter, profileIndex, safTools, profileBuilder, loader, repo);
  }
}
