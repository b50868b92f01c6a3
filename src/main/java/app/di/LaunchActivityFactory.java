package app.di;

import ch.evvarix.nfcapp.ui.activities.LaunchActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class LaunchActivityFactory implements Factory<LaunchActivity> {
  /**
   * The view comes from the module's createView(); no inputs are needed.
   */
  public static LaunchActivity provideLaunchActivity(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createView());
  }
}
