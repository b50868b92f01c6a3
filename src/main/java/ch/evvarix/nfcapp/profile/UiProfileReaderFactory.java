package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.ui.UiRegistry;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import y3.c_2;
import y3.f_2;

/**
 * Each get() creates a new UiProfileReader from one value of each source.
 */
public final class UiProfileReaderFactory implements c_2<UiProfileReader> {
  private final f_2<YAMLMapper> mapperProvider;

  /**
   * Supplies the FileLoader that is passed on as profileStore.
   */
  private final f_2<FileLoader> profileStoreProvider;

  private final f_2<ProfileRepository> repositoryProvider;

  private final f_2<UiRegistry> uiModelProvider;

  public UiProfileReaderFactory(f_2<YAMLMapper> mapperProvider,
      f_2<FileLoader> profileStoreProvider, f_2<ProfileRepository> repositoryProvider,
      f_2<UiRegistry> uiModelProvider) {
    this.mapperProvider = mapperProvider;
    this.profileStoreProvider = profileStoreProvider;
    this.repositoryProvider = repositoryProvider;
    this.uiModelProvider = uiModelProvider;
  }

  @Override
  public UiProfileReader get() {
    return newReader(mapperProvider.get(), profileStoreProvider.get(), repositoryProvider.get(), uiModelProvider.get());
  }

  public static UiProfileReaderFactory create(f_2<YAMLMapper> mapperProvider,
      f_2<FileLoader> profileStoreProvider, f_2<ProfileRepository> repositoryProvider,
      f_2<UiRegistry> uiModelProvider) {
    return new UiProfileReaderFactory(mapperProvider, profileStoreProvider, repositoryProvider, uiModelProvider);
  }

  /**
   * Argument order must match the UiProfileReader constructor. All four types differ, so swapping
   * two of them fails to compile.
   */
  public static UiProfileReader newReader(YAMLMapper mapper, FileLoader profileStore,
      ProfileRepository storeMetaData, UiRegistry uiModel) {
    return new UiProfileReader(mapper, profileStore, storeMetaData, uiModel);
  }
}
