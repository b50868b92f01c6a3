/*
 * Dagger factory that builds a new ProfileLoader on each get call from a Context, a
 * ProfileFileReader and SafTools, each fetched from its provider at that moment.
 */
package ch.evvarix.nfcapp.profile;

import android.content.Context;

import ch.ergon.android.util.saf.SafTools;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProfileLoaderFactory implements Factory<ProfileLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<ProfileFileReader> fileReaderProvider;

  private final Provider<SafTools> safToolsProvider;

  /**
   * Stores the providers only; nothing is resolved at construction.
   */
  public ProfileLoaderFactory(Provider<Context> contextProvider,
      Provider<ProfileFileReader> fileReaderProvider, Provider<SafTools> safToolsProvider) {
    this.contextProvider = contextProvider;
    this.fileReaderProvider = fileReaderProvider;
    this.safToolsProvider = safToolsProvider;
  }

  @Override
  public ProfileLoader get() {
    // The three values are passed in the order the ProfileLoader constructor expects, so a change
    // to that constructor means updating newInstance and this call together.
    return newInstance(contextProvider.get(), fileReaderProvider.get(), safToolsProvider.get());
  }

  public static ProfileLoaderFactory create(Provider<Context> contextProvider,
      Provider<ProfileFileReader> fileReaderProvider, Provider<SafTools> safToolsProvider) {
    return new ProfileLoaderFactory(contextProvider, fileReaderProvider, safToolsProvider);
  }

  public static ProfileLoader newInstance(Context appContext, ProfileFileReader profileFileReader,
      SafTools safTools) {
    return new ProfileLoader(appContext, profileFileReader, safTools);
  }
}
