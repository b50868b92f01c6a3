/*
 * Dagger factory that builds a new UiProfileReader on each get call from a YAMLMapper, a
 * FileLoader, a ProfileRepository and a UiRegistry, asking each provider for its value at that
 * moment and handing them to newReader in constructor order.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.ui.UiRegistry;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UiProfileReaderFactory implements Factory<UiProfileReader> {
  private final Provider<YAMLMapper> mapperProvider;

  /**
   * Supplies a FileLoader despite the store-style name; its value becomes the reader's second
   * argument.
   */
  private final Provider<FileLoader> profileStoreProvider;

  private final Provider<ProfileRepository> repositoryProvider;

  private final Provider<UiRegistry> uiModelProvider;

  public UiProfileReaderFactory(Provider<YAMLMapper> mapperProvider,
      Provider<FileLoader> profileStoreProvider, Provider<ProfileRepository> repositoryProvider,
      Provider<UiRegistry> uiModelProvider) {
    this.mapperProvider = mapperProvider;
    this.profileStoreProvider = profileStoreProvider;
    this.repositoryProvider = repositoryProvider;
    this.uiModelProvider = uiModelProvider;
  }

  @Override
  public UiProfileReader get() {
    return newReader(mapperProvider.get(), profileStoreProvider.get(), repositoryProvider.get(), uiModelProvider.get());
  }

  public static UiProfileReaderFactory create(Provider<YAMLMapper> mapperProvider,
      Provider<FileLoader> profileStoreProvider, Provider<ProfileRepository> repositoryProvider,
      Provider<UiRegistry> uiModelProvider) {
    return new UiProfileReaderFactory(mapperProvider, profileStoreProvider, repositoryProvider, uiModelProvider);
  }

  /**
   * Direct construction without providers; the ProfileRepository argument is named storeMetaData
   * here but is the same object that repositoryProvider yields in get.
   */
  public static UiProfileReader newReader(YAMLMapper mapper, FileLoader profileStore,
      ProfileRepository storeMetaData, UiRegistry uiModel) {
    return new UiProfileReader(mapper, profileStore, storeMetaData, uiModel);
  }
}
