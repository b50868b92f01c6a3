package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.ui.UnitStrings;

import y3.c_2;
import y3.f_2;

/**
 * Each get() builds a new DeviceProfileData from the current ActivityConfigurationAccess and
 * UnitStrings.
 */
public final class ProfileDataFactory implements c_2<DeviceProfileData> {
  private final f_2<ActivityConfigurationAccess> sourceProvider;

  /**
   * Supplies the UnitStrings, which are passed on as the second constructor argument.
   */
  private final f_2<UnitStrings> uiModelProvider;

  public ProfileDataFactory(f_2<ActivityConfigurationAccess> sourceProvider,
      f_2<UnitStrings> uiModelProvider) {
    this.sourceProvider = sourceProvider;
    this.uiModelProvider = uiModelProvider;
  }

  @Override
  public DeviceProfileData get() {
    return newInstance(sourceProvider.get(), uiModelProvider.get());
  }

  public static ProfileDataFactory create(f_2<ActivityConfigurationAccess> sourceProvider,
      f_2<UnitStrings> uiModelProvider) {
    return new ProfileDataFactory(sourceProvider, uiModelProvider);
  }

  public static DeviceProfileData newInstance(ActivityConfigurationAccess source,
      UnitStrings uiModel) {
    return new DeviceProfileData(source, uiModel);
  }
}
