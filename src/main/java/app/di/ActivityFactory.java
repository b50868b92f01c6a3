package app.di;

import ch.evvarix.nfcapp.ui.activities.ActivityView;
import ch.evvarix.nfcapp.ui.activities.LaunchActivity;

import inject.BindingFactory;
import inject.ProvisionChecks;

public final class ActivityFactory implements BindingFactory<ActivityView> {
  /**
   * The caller must pass the LaunchActivity to bind; no provider is held here.
   */
  public static ActivityView provideActivity(AppModule instance, LaunchActivity activity) {
    return ProvisionChecks.checkProvided(instance.bindView(activity));
  }
}
