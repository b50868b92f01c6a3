/*
 * Constructs the app's objects from their dependencies. Each method either calls a constructor
 * with its parameters or returns its single argument under a wider type. The module holds no
 * fields, so every create method yields a fresh object, and nothing is shared between calls unless
 * a caller reuses the result. The factory classes in this package reach these methods through
 * their static proxyProvide methods. The cloud upload objects are built in steps whose types
 * chain: createCloudRequestHandler, then bindCloudTransport, then createCloudUploadErrorHandler,
 * then bindCloudHandler, each taking the type the step before returns.
 */
package app.di;

import android.content.Context;

import app.device.session.CloudDeviceInfoTask;
import app.device.session.LoginStatusTask;
import app.project.update.LoadDeviceMapTask;
import app.project.update.ProfileCacheLoader;
import app.project.update.ProjectUpdater;
import app.project.update.SetDeviceNameTask;
import app.projectsync.ConfigCache;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.GpsLocationProvider;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SiteStateHolder;
import app.settings.Settings;
import appconfig.ApplicationConfigurator;
import ch.evvarix.cloud.sitemodel.SiteSerialization;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.CloudUploadHandler;
import ch.evvarix.nfcapp.cloud.LogoutHandler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudUploadErrorHandler;
import ch.evvarix.nfcapp.cloud.impl.DeviceConfigurationApplier;
import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper;
import ch.evvarix.nfcapp.cloud.impl.VersionCheckPresenterImpl;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;
import ch.evvarix.nfcapp.persistence.ProjectFileStore;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore;
import ch.evvarix.nfcapp.persistence.UserStore;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;
import ch.evvarix.nfcapp.ui.activities.DeviceCapabilities;
import ch.evvarix.nfcapp.ui.activities.DeviceCapabilitiesView;
import ch.evvarix.nfcapp.ui.activities.StatusDelegate;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import presenter.VersionCheckPresenter;

import com.squareup.otto.Bus;

import versioncheck.AppVersionChecker;
import versioncheck.ZoneEaseVersionCheckConfig;

import versionconfig.VersionCheckerConfig;

public class AppModule {

    /**
     * Takes no arguments and sets no state, which is why every method's result depends only on its
     * parameters.
     */
    public AppModule() {
    }

    /**
     * Passes its five arguments straight to the CloudRequestBuilder constructor in the same order.
     * No argument is checked, so a null reaches the constructor unchanged.
     */
    CloudRequestBuilder createCloudRequestBuilder(UserStore userStore,
                                        DeviceMapper deviceMapper,
                                        SiteStateHolder siteStateHolder,
                                        VavapValueMapper vavapValueMapper,
                                        GpsLocationProvider gpsLocationProvider) {
        return new CloudRequestBuilder(userStore,
                                       deviceMapper,
                                       siteStateHolder,
                                       vavapValueMapper,
                                       gpsLocationProvider);
    }

    /**
     * Builds the applier from the Android Context and the profile factory. The module keeps no
     * reference to either after returning.
     */
    DeviceConfigurationApplier createDeviceConfigurationApplier(Context context,
                                                 DeviceProfileFactory deviceProfileFactory){
        return new DeviceConfigurationApplier(context,
                                              deviceProfileFactory);
    }

    /**
     * The two Executor parameters share a type, so their order is checked only by position.
     */
    LoginStatusTask createLoginStatusTask(CloudConnectorFactory factory,
                                           ListeningExecutorService service,
                                           Executor executor,
                                           Executor backgroundExecutor) {
        return new LoginStatusTask(factory,
                                   service,
                                   executor,
                                   backgroundExecutor);
    }

    /**
     * The only VersionCheckerConfig made here. createAppVersionChecker receives it through
     * CloudSessionFactory.
     */
    VersionCheckerConfig createVersionCheckerConfig(Context context) {
        // Returns a ZoneEaseVersionCheckConfig declared as the VersionCheckerConfig interface, so
        // callers see only that type. Each call builds a new config.
        return new ZoneEaseVersionCheckConfig(context);
    }

    /**
     * Returns the object it receives, so the StatusDelegate and the ActionBarHandlerImpl passed in
     * are one instance. A null argument comes back as null.
     */
    StatusDelegate bindActionBarHandler(ActionBarHandlerImpl actionBarHandlerImpl){
        return actionBarHandlerImpl;
    }

    /**
     * Forwards all eleven collaborators to the ActionBarHandlerImpl constructor in the order
     * received and returns a new handler on each call.
     */
    ActionBarHandlerImpl createActionBarHandler(Bus eventBus,
                                                ProjectOverviewStore projectOverviewStore,
                                                SiteProjectRepository siteProjectRepository,
                                                UpdatedProjectsStore updatedProjectsStore,
                                                ConfigCache configCache,
                                                CloudRequestStore cloudRequestStore,
                                                CloudConnectorFactory factory,
                                                AppVersionChecker appVersionChecker,
                                                ApplicationPreferences prefs,
                                                CloudRequestType handler,
                                                LogoutHandler logoutHandler) {

        return new ActionBarHandlerImpl(eventBus,
                                        projectOverviewStore,
                                        siteProjectRepository,
                                        updatedProjectsStore,
                                        configCache,
                                        cloudRequestStore,
                                        factory,
                                        appVersionChecker,
                                        prefs,
                                        handler,
                                        logoutHandler);
    }

    /**
     * Pairs the report service with the version config. Two calls give two separate checkers even
     * when the inputs are shared.
     */
    AppVersionChecker createAppVersionChecker(CloudReportService cloudReportService,
                                         VersionCheckerConfig config) {
        return new AppVersionChecker(cloudReportService,
                                     config);
    }

    /**
     * Takes nothing and returns a new ApplicationConfiguratorImpl as the ApplicationConfigurator
     * interface.
     */
    ApplicationConfigurator createConfigurator() {
        return new ApplicationConfiguratorImpl();
    }

    /**
     * Same inputs as createLoginStatusTask but builds a CloudDeviceInfoTask. The two
     * Executor parameters must stay in this order.
     */
    CloudDeviceInfoTask createCloudDeviceInfoTask(CloudConnectorFactory factory,
                                           ListeningExecutorService service,
                                           Executor executor,
                                           Executor backgroundExecutor) {
        return new CloudDeviceInfoTask(factory,
                                       service,
                                       executor,
                                       backgroundExecutor);
    }

    /**
     * Wraps the given checker in a new VersionCheckPresenterImpl, exposed as
     * VersionCheckPresenter.
     */
    VersionCheckPresenter createPresenter(AppVersionChecker appVersionChecker) {
        return new VersionCheckPresenterImpl(appVersionChecker);
    }

    /**
     * Each call yields a separate new ConfigCache. Two consumers share one cache only if they are
     * handed the same instance.
     */
    ConfigCache createConfigCache() {
        return new ConfigCache();
    }

    /**
     * Collects the two CloudRequestType arguments into one list before building the delegate. The
     * delegate takes that list third, between cloudAvailability and cloudRequestStore, not in this
     * method's parameter order.
     */
    CloudRequestExecutorDelegate createCloudRequestExecutor(Bus eventBus,
                                                            CloudAvailability cloudAvailability,
                                                            CloudRequestStore cloudRequestStore,
                                                            CloudConnectorFactory cloudConnectorFactory,
                                                            ExecutorService executorService,
                                                            CloudRequestType siteHandler,
                                                            CloudRequestType deviceHandler,
                                                            BackgroundUploadScheduler scheduler,
                                                            AssistantEventLogEventHandler eventLogEventHandler) {
        // ImmutableList.of keeps the order siteHandler then deviceHandler and throws
        // NullPointerException if either is null. If both arguments are the same object, the list
        // holds it twice.
        ImmutableList<CloudRequestType> handlers = ImmutableList.of(siteHandler, deviceHandler);
        return new CloudRequestExecutorDelegate(eventBus,
                                                  cloudAvailability,
                                                  handlers,
                                                  cloudRequestStore,
                                                  cloudConnectorFactory,
                                                  executorService,
                                                  scheduler,
                                                  eventLogEventHandler);
    }

    /**
     * Returns its argument, so the CloudUploadHandler is the CloudRequestHandler built by
     * createCloudRequestHandler.
     */
    CloudUploadHandler bindCloudTransport(CloudRequestHandler cloudTransport) {
        return cloudTransport;
    }

    /**
     * Returns its argument, so in this module a CloudRequestType is the CloudUploadErrorHandler
     * from createCloudUploadErrorHandler.
     */
    CloudRequestType bindCloudHandler(CloudUploadErrorHandler handler) {
        return handler;
    }

    /**
     * Returns a new SiteStateHolder on each call. createCloudRequestBuilder and
     * createDeviceStateUpdater both take one, and they see the same state only when given the same
     * instance.
     */
    SiteStateHolder createSiteStateHolder() {
        return new SiteStateHolder();
    }

    /**
     * Passes the holder, mapper and loader to the DeviceStateUpdater constructor in the order
     * received and returns a new updater on each call.
     */
    DeviceStateUpdater createDeviceStateUpdater(SiteStateHolder siteStateHolder,
                                      DeviceMapper deviceMapper,
                                      ProfileCacheLoader profileCacheLoader) {
        return new DeviceStateUpdater(siteStateHolder,
                                      deviceMapper,
                                      profileCacheLoader);
    }

    /**
     * Takes no arguments; each call yields a new GpsLocationProvider.
     */
    GpsLocationProvider createGpsLocationProvider(){
        return new GpsLocationProvider();
    }

    /**
     * The two Executor parameters must stay in this order.
     */
    SetDeviceNameTask createSetDeviceNameTask(ProjectSyncManager projectSyncManager,
                                        CloudAvailability cloudAvailability,
                                        ListeningExecutorService service,
                                        Executor executor,
                                        Executor backgroundExecutor) {
        return new SetDeviceNameTask(projectSyncManager,
                                     cloudAvailability,
                                     service,
                                     executor,
                                     backgroundExecutor);
    }

    /**
     * Builds a LoadDeviceMapTask over the site repository and the three executors.
     */
    LoadDeviceMapTask createLoadDeviceMapTask(SiteProjectRepository siteProjectRepository,
                                       ListeningExecutorService service,
                                       Executor executor,
                                       Executor backgroundExecutor) {
        return new LoadDeviceMapTask(siteProjectRepository,
                                     service,
                                     executor,
                                     backgroundExecutor);
    }

    /**
     * Each call gives a new DeviceMapper. createCloudRequestBuilder and createDeviceStateUpdater
     * each accept one.
     */
    DeviceMapper createDeviceMapper() {
        return new DeviceMapper();
    }

    /**
     * Returns a new ProjectOverviewStore backed by the given ProjectFileStore, the same parameter
     * type that createSiteStore takes.
     */
    ProjectOverviewStore createPersistence(ProjectFileStore fileStore) {
        return new ProjectOverviewStore(fileStore);
    }

    /**
     * The constructor receives the two Executor arguments in the order given here.
     */
    ProfileCacheLoader createProfileCacheLoader(SiteProjectRepository siteProjectRepository,
                                             ListeningExecutorService executorService,
                                             Executor executor,
                                             Executor backgroundExecutor){
        return new ProfileCacheLoader(siteProjectRepository,
                                      executorService,
                                      executor,
                                      backgroundExecutor);
    }

    /**
     * Returns its argument unchanged as a DeviceCapabilities. When the view from createView is
     * passed in, the DeviceCapabilities and that view are the same object.
     */
    DeviceCapabilities bindView(DeviceCapabilitiesView deviceCapabilitiesView) {
        return deviceCapabilitiesView;
    }

    /**
     * Takes no arguments and returns a new DeviceCapabilitiesView on each call.
     */
    DeviceCapabilitiesView createView() {
        return new DeviceCapabilitiesView();
    }

    /**
     * Combines the file store with the site serializer. A SiteSerialization from
     * createSiteSerialization fits the second parameter.
     */
    SiteProjectRepository createSiteStore(ProjectFileStore fileStore,
                                          SiteSerialization siteSerialization) {
        return new SiteProjectRepository(fileStore,
                                         siteSerialization);
    }

    /**
     * Returns a new SiteSerialization on each call, built with no arguments.
     */
    SiteSerialization createSiteSerialization() {
        return new SiteSerialization();
    }

    /**
     * The two Executor arguments share a type and are kept in positional order.
     */
    ProjectUpdater createProjectUpdater(ProjectSyncManager projectSyncManager,
                                     ListeningExecutorService service,
                                     Executor executor,
                                     Executor backgroundExecutor) {
        return new ProjectUpdater(projectSyncManager,
                                  service,
                                  executor,
                                  backgroundExecutor);
    }

    /**
     * The first link of the upload chain: this handler becomes the CloudUploadHandler, which
     * createCloudUploadErrorHandler wraps next.
     */
    CloudRequestHandler createCloudRequestHandler(CloudConnectorFactory factory) {
        return new CloudRequestHandler(factory);
    }

    /**
     * The second link of the upload chain. It wraps the given CloudUploadHandler, which
     * bindCloudTransport returns as the CloudRequestHandler itself, together with the Android
     * Context.
     */
    CloudUploadErrorHandler createCloudUploadErrorHandler(Context context, CloudUploadHandler cloudUploadHandler) {
        return new CloudUploadErrorHandler(context, cloudUploadHandler);
    }

    Settings createSettings() {
        // Returns a new instance of the nested Settings.Default class as a Settings.
        return new Settings.Default();
    }
}
