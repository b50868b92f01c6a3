/*
 * Static helpers that each store one collaborator of a VavapTransmitActivity in a field. These
 * cover project state, the read and device info commands, the cloud request builder and cache, and
 * the availability check. They also cover the device mapper, event log handler, release code
 * registry, configuration factory and applier, and device state updater.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.session.CloudDeviceInfoTask;
import app.device.session.ConfigReadCommand;

import app.projectsync.ConfigCache;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.SiteStateHolder;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.impl.DeviceConfigurationApplier;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

import releasecode.ReleaseCodeRegistry;

import dagger.MembersInjector;

public abstract class VavapTransmitActivityInjector implements MembersInjector<VavapTransmitActivity> {
  public static void injectProjectHolder(VavapTransmitActivity instance,
      SiteStateHolder projectHolder) {
    instance.projectHolder = projectHolder;
  }

  public static void injectReadCmd(VavapTransmitActivity instance, ConfigReadCommand readCmd) {
    instance.readCmd = readCmd;
  }

  public static void injectCloudRequestFactory(VavapTransmitActivity instance,
      CloudRequestBuilder cloudRequestFactory) {
    instance.cloudRequestFactory = cloudRequestFactory;
  }

  /**
   * The ConfigCache here is named cloudRequestCache; VavapScanActivity holds the same type as
   * cloudRequestSender.
   */
  public static void injectCloudRequestCache(VavapTransmitActivity instance,
      ConfigCache cloudRequestCache) {
    instance.cloudRequestCache = cloudRequestCache;
  }

  public static void injectNetworkStateListener(VavapTransmitActivity instance,
      CloudAvailability networkStateListener) {
    // A CloudAvailability is stored in the field named networkStateListener.
    instance.networkStateListener = networkStateListener;
  }

  public static void injectDeviceInfoCmd(VavapTransmitActivity instance,
      CloudDeviceInfoTask deviceInfoCmd) {
    // The method name and field name differ: injectDeviceInfoCmd writes deviceInfoCommand.
    instance.deviceInfoCommand = deviceInfoCmd;
  }

  public static void injectNodeCursorCache(VavapTransmitActivity instance,
      DeviceMapper nodeCursorCache) {
    // A DeviceMapper lands in the field nodeCursorCache.
    instance.nodeCursorCache = nodeCursorCache;
  }

  public static void injectAssistantEventLogEventHandler(VavapTransmitActivity instance,
      AssistantEventLogEventHandler assistantEventLogEventHandler) {
    instance.assistantEventLogEventHandler = assistantEventLogEventHandler;
  }

  public static void injectReleaseCodeRegistry(VavapTransmitActivity instance,
      ReleaseCodeRegistry releaseCodeRegistry) {
    instance.releaseCodeRegistry = releaseCodeRegistry;
  }

  public static void injectConfigFactory(VavapTransmitActivity instance,
      ConfigurationFactory configFactory) {
    instance.configFactory = configFactory;
  }

  public static void injectConfigurationApplier(VavapTransmitActivity instance,
      DeviceConfigurationApplier configurationApplier) {
    // The DeviceConfigurationApplier is stored in the field vavapConfigurationUtils, so search for
    // that name when tracing its use.
    instance.vavapConfigurationUtils = configurationApplier;
  }

  public static void injectDeviceStateManager(VavapTransmitActivity instance,
      DeviceStateUpdater deviceStateManager) {
    // deviceStateManager receives a DeviceStateUpdater, the type VavapScanActivity uses to set the
    // commissioning state.
    instance.deviceStateManager = deviceStateManager;
  }
}
