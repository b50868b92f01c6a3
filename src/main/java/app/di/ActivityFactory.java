package app.di;

import ch.evvarix.nfcapp.ui.activities.ActivityView;
import ch.evvarix.nfcapp.ui.activities.LaunchActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ActivityFactory implements Factory<ActivityView> {
  /**
   * The caller must pass the LaunchActivity to bind; no provider is held here.
   */
  public static ActivityView provideActivity(AppModule instance, LaunchActivity activity) {
    return Preconditions.checkNotNullFromProvides(instance.bindView(activity));
  }
}
