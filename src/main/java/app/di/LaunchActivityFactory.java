package app.di;

import ch.evvarix.nfcapp.ui.activities.LaunchActivity;

import inject.BindingFactory;
import inject.ProvisionChecks;

public final class LaunchActivityFactory implements BindingFactory<LaunchActivity> {
  /**
   * The view comes from the module's createView(); no inputs are needed.
   */
  public static LaunchActivity provideLaunchActivity(AppModule instance) {
    return ProvisionChecks.checkProvided(instance.createView());
  }
}
