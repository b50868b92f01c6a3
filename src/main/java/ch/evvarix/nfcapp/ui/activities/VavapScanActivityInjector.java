/*
 * Static helpers that fill the five collaborators of a VavapScanActivity by writing its
 * package-visible fields directly.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.projectsync.ConfigCache;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.SiteStateHolder;

import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;

import dagger.MembersInjector;

public abstract class VavapScanActivityInjector implements MembersInjector<VavapScanActivity> {
  public static void injectCommissioningService(VavapScanActivity instance,
      CloudRequestBuilder commissioningService) {
    instance.commissioningService = commissioningService;
  }

  public static void injectCommissioningController(VavapScanActivity instance,
      DeviceStateUpdater commissioningController) {
    instance.commissioningController = commissioningController;
  }

  /**
   * The ConfigCache given here becomes cloudRequestSender, the store that sendCloudRequest puts
   * commissioning requests into.
   */
  public static void injectCloudRequestSender(VavapScanActivity instance,
      ConfigCache cloudRequestSender) {
    instance.cloudRequestSender = cloudRequestSender;
  }

  public static void injectAssignmentResolver(VavapScanActivity instance,
      DeviceMapper assignmentResolver) {
    instance.assignmentResolver = assignmentResolver;
  }

  /**
   * The SiteStateHolder becomes deviceSessionProvider, which onScanSucceeded reads for the current
   * site project; the DeviceMapper above becomes assignmentResolver, which picks the selected
   * device from that project.
   */
  public static void injectDeviceSessionProvider(VavapScanActivity instance,
      SiteStateHolder deviceSessionProvider) {
    instance.deviceSessionProvider = deviceSessionProvider;
  }
}
