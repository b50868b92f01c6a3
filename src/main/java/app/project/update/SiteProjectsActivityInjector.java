/*
 * Static member-injection helpers for SiteProjectsActivity, one per dependency. Each method
 * assigns its argument straight to a field of the given instance without checks, so those fields
 * must be reachable from this package. Parameter names do not match the fields they fill:
 * nodeRepository, a SetDeviceNameTask, goes into loadDataFromServerCommand; siteRepository goes
 * into loadProjectsCommand; commissioningService, a DeviceMapper, goes into nodeCursorCache; and
 * cloudService goes into projectHolder.
 */
package app.project.update;

import app.projectsync.DeviceMapper;
import app.projectsync.GpsLocationProvider;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SiteStateHolder;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.ui.activities.vavap.SiteProjectsActivity;

import dagger.MembersInjector;

public abstract class SiteProjectsActivityInjector implements MembersInjector<SiteProjectsActivity> {
  public static void injectEventLogHandler(SiteProjectsActivity instance,
      AssistantEventLogEventHandler eventLogHandler) {
    instance.assistantEventLogEventHandler = eventLogHandler;
  }

  public static void injectSiteModel(SiteProjectsActivity instance, ProjectSyncManager siteModel) {
    instance.dataFacade = siteModel;
  }

  public static void injectProfileFactory(SiteProjectsActivity instance,
      DeviceProfileFactory profileFactory) {
    instance.deviceProfileFactory = profileFactory;
  }

  /**
   * syncService is a GpsLocationProvider and lands in gpsTracker.
   */
  public static void injectSyncService(SiteProjectsActivity instance, GpsLocationProvider syncService) {
    instance.gpsTracker = syncService;
  }

  public static void injectNodeRepository(SiteProjectsActivity instance,
      SetDeviceNameTask nodeRepository) {
    instance.loadDataFromServerCommand = nodeRepository;
  }

  public static void injectSiteRepository(SiteProjectsActivity instance,
      LoadDeviceMapTask siteRepository) {
    instance.loadProjectsCommand = siteRepository;
  }

  public static void injectCommissioningService(SiteProjectsActivity instance,
      DeviceMapper commissioningService) {
    instance.nodeCursorCache = commissioningService;
  }

  public static void injectCloudService(SiteProjectsActivity instance,
      SiteStateHolder cloudService) {
    instance.projectHolder = cloudService;
  }
}
