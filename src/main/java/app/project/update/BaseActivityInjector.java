/*
 * Static member-injection helpers for UpdateProjectsDialogFragment. Each method assigns its
 * argument directly to one field of the given instance, and the parameter names differ from the
 * fields they fill, such as sessionManager going into updateProjectsCommand.
 */
package app.project.update;

import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.ui.activities.vavap.UpdateProjectsDialogFragment;

import dagger.MembersInjector;

public abstract class BaseActivityInjector implements MembersInjector<UpdateProjectsDialogFragment> {
  public static void injectSettings(UpdateProjectsDialogFragment instance,
      ProjectOverviewStore settings) {
    instance.overviewPersistence = settings;
  }

  public static void injectStore(UpdateProjectsDialogFragment instance, SiteProjectRepository store) {
    instance.sitePersistence = store;
  }

  public static void injectSessionManager(UpdateProjectsDialogFragment instance,
      ProjectUpdater sessionManager) {
    instance.updateProjectsCommand = sessionManager;
  }
}
