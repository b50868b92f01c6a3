/*
 * Dagger factory that builds a new DeviceProfileData from an ActivityConfigurationAccess and a
 * UnitStrings instance each time get is called. Both providers are queried on every call, and
 * newInstance performs the same construction for callers that already hold the two values.
 */
package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.ui.UnitStrings;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProfileDataFactory implements Factory<DeviceProfileData> {
  /**
   * Yields the ActivityConfigurationAccess that becomes the first constructor argument.
   */
  private final Provider<ActivityConfigurationAccess> sourceProvider;

  private final Provider<UnitStrings> uiModelProvider;

  public ProfileDataFactory(Provider<ActivityConfigurationAccess> sourceProvider,
      Provider<UnitStrings> uiModelProvider) {
    this.sourceProvider = sourceProvider;
    this.uiModelProvider = uiModelProvider;
  }

  @Override
  public DeviceProfileData get() {
    return newInstance(sourceProvider.get(), uiModelProvider.get());
  }

  public static ProfileDataFactory create(Provider<ActivityConfigurationAccess> sourceProvider,
      Provider<UnitStrings> uiModelProvider) {
    return new ProfileDataFactory(sourceProvider, uiModelProvider);
  }

  public static DeviceProfileData newInstance(ActivityConfigurationAccess source,
      UnitStrings uiModel) {
    return new DeviceProfileData(source, uiModel);
  }
}
