/*
 * Static member-injection helpers for TransmitWorkflowActivity. Each of the three methods assigns
 * its argument directly to one field of the given instance. For example, cloudClient, a
 * CloudRequestBuilder, goes into cloudRequestFactory, and siteService goes into projectHolder.
 */
package app.project.update;

import app.projectsync.SiteStateHolder;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.ui.activities.vavap.TransmitWorkflowActivity;

import dagger.MembersInjector;

public abstract class TransmitWorkflowActivityInjector implements MembersInjector<TransmitWorkflowActivity> {
  public static void injectEventLogHandler(TransmitWorkflowActivity instance,
      AssistantEventLogEventHandler eventLogHandler) {
    instance.assistantEventLogHandler = eventLogHandler;
  }

  public static void injectCloudClient(TransmitWorkflowActivity instance, CloudRequestBuilder cloudClient) {
    instance.cloudRequestFactory = cloudClient;
  }

  public static void injectSiteService(TransmitWorkflowActivity instance, SiteStateHolder siteService) {
    instance.projectHolder = siteService;
  }
}
