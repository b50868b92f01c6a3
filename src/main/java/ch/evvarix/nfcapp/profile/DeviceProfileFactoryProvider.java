package ch.evvarix.nfcapp.profile;

import android.content.Context;

import ch.evvarix.nfcapp.profile.validation.ProfileValidator;
import ch.ergon.android.util.saf.SafTools;

import y3.c_2;
import y3.f_2;

/**
 * Each get() asks all eleven sources for a value and builds a new DeviceProfileFactory. Whether
 * dependencies are shared between factories therefore depends only on those sources.
 */
public final class DeviceProfileFactoryProvider implements c_2<DeviceProfileFactory> {
  private final f_2<Context> contextProvider;

  private final f_2<UiProfileReader> readerProvider;

  private final f_2<ProfileValidator> validatorProvider;

  private final f_2<ErrorCodes> catalogProvider;

  private final f_2<ProfileFileReader> fileReaderProvider;

  /**
   * Supplies the ProfileFilter that is passed on as filter.
   */
  private final f_2<ProfileFilter> sourceProvider;

  /**
   * Supplies the IntegratedProfiles that are passed on as profileIndex.
   */
  private final f_2<IntegratedProfiles> indexProvider;

  private final f_2<SafTools> safToolsProvider;

  private final f_2<ProfileBuilder> builderProvider;

  /**
   * Supplies the FileLoader that is passed on as loader.
   */
  private final f_2<FileLoader> storeProvider;

  private final f_2<ProfileRepository> repositoryProvider;

  public DeviceProfileFactoryProvider(f_2<Context> contextProvider,
      f_2<UiProfileReader> readerProvider, f_2<ProfileValidator> validatorProvider,
      f_2<ErrorCodes> catalogProvider, f_2<ProfileFileReader> fileReaderProvider,
      f_2<ProfileFilter> sourceProvider, f_2<IntegratedProfiles> indexProvider,
      f_2<SafTools> safToolsProvider, f_2<ProfileBuilder> builderProvider,
      f_2<FileLoader> storeProvider, f_2<ProfileRepository> repositoryProvider) {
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
    return newFactory(contextProvider.get(), readerProvider.get(), validatorProvider.get(), catalogProvider.get(), fileReaderProvider.get(), sourceProvider.get(), indexProvider.get(), safToolsProvider.get(), builderProvider.get(), storeProvider.get(), repositoryProvider.get());
  }

  public static DeviceProfileFactoryProvider create(f_2<Context> contextProvider,
      f_2<UiProfileReader> readerProvider, f_2<ProfileValidator> validatorProvider,
      f_2<ErrorCodes> catalogProvider, f_2<ProfileFileReader> fileReaderProvider,
      f_2<ProfileFilter> sourceProvider, f_2<IntegratedProfiles> indexProvider,
      f_2<SafTools> safToolsProvider, f_2<ProfileBuilder> builderProvider,
      f_2<FileLoader> storeProvider, f_2<ProfileRepository> repositoryProvider) {
    return new DeviceProfileFactoryProvider(contextProvider, readerProvider, validatorProvider, catalogProvider, fileReaderProvider, sourceProvider, indexProvider, safToolsProvider, builderProvider, storeProvider, repositoryProvider);
  }

  /**
   * Arguments are forwarded in constructor order. All eleven parameter types are distinct, so the
   * compiler catches a misordered call unless one type is assignable to another.
   */
  public static DeviceProfileFactory newFactory(Context context, UiProfileReader uiReader,
      ProfileValidator profileValidator, ErrorCodes codeCatalog, ProfileFileReader fileReader,
      ProfileFilter filter, IntegratedProfiles profileIndex, SafTools safTools,
      ProfileBuilder profileBuilder, FileLoader loader, ProfileRepository repo) {
    return new DeviceProfileFactory(context, uiReader, profileValidator, codeCatalog, fileReader, filter, profileIndex, safTools, profileBuilder, loader, repo);
  }
}
