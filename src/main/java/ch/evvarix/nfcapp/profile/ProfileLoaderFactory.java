package ch.evvarix.nfcapp.profile;

import android.content.Context;

import ch.ergon.android.util.saf.SafTools;

import y3.c_2;
import y3.f_2;

/**
 * Each get() creates a new ProfileLoader with whatever Context contextProvider yields at that
 * moment.
 */
public final class ProfileLoaderFactory implements c_2<ProfileLoader> {
  private final f_2<Context> contextProvider;

  private final f_2<ProfileFileReader> fileReaderProvider;

  private final f_2<SafTools> safToolsProvider;

  public ProfileLoaderFactory(f_2<Context> contextProvider,
      f_2<ProfileFileReader> fileReaderProvider, f_2<SafTools> safToolsProvider) {
    this.contextProvider = contextProvider;
    this.fileReaderProvider = fileReaderProvider;
    this.safToolsProvider = safToolsProvider;
  }

  @Override
  public ProfileLoader get() {
    return newInstance(contextProvider.get(), fileReaderProvider.get(), safToolsProvider.get());
  }

  public static ProfileLoaderFactory create(f_2<Context> contextProvider,
      f_2<ProfileFileReader> fileReaderProvider, f_2<SafTools> safToolsProvider) {
    return new ProfileLoaderFactory(contextProvider, fileReaderProvider, safToolsProvider);
  }

  /**
   * The order (context, file reader, SAF tools) must match the ProfileLoader constructor. The
   * types differ, so a swap does not compile.
   */
  public static ProfileLoader newInstance(Context appContext, ProfileFileReader profileFileReader,
      SafTools safTools) {
    return new ProfileLoader(appContext, profileFileReader, safTools);
  }
}
