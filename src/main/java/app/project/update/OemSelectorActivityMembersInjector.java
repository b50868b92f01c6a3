/*
 * Injects dependencies into OemSelectorActivity by assigning its fields directly from static
 * helpers. injectMembers itself assigns nothing, so callers must invoke the static methods.
 */
package app.project.update;

import releasecode.ReleaseCodeRegistry;

import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.ui.activities.vavap.OemSelectorActivity;

import dagger.MembersInjector;

public final class OemSelectorActivityMembersInjector implements MembersInjector<OemSelectorActivity> {
  @Override
  public void injectMembers(OemSelectorActivity instance) {
    // Fields are set through the static inject methods.
  }

  public static void injectRepository(OemSelectorActivity instance,
      ReleaseCodeRegistry releaseCodeRegistry) {
    // Despite the method name, this sets the activity's release code registry field.
    instance.releaseCodeRegistry = releaseCodeRegistry;
  }

  public static void injectProfileFactory(OemSelectorActivity instance,
      DeviceProfileFactory profileFactory) {
    instance.deviceProfileFactory = profileFactory;
  }
}
