/*
 * Builds the app's object graph once, in initialize(), as a set of Provider fields. Those wrapped
 * by single() make one shared object on first use, and the others make or fetch an object on every
 * get(). A provider handed straight to a factory's create() must already be assigned at that
 * point, whereas a lambda reads the fields only when it is called and so may name providers
 * assigned later. injectMembers() fills an activity, fragment or service by testing its type
 * branch by branch, and the DispatchingAndroidInjector built from injectorFactories() routes every
 * registered class there.
 */
package ch.evvarix.nfcapp.di.component;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;

import androidx.work.WorkManager;

import app.auth.AuthErrorHandler;
import app.device.config.NfcDeviceCommunicator;
import app.device.session.CloudDeviceInfoTask;
import app.device.session.CloudSyncTaskFactory;
import app.device.session.ConfigReadCommand;
import app.device.session.ConfigWriteCommand;
import app.device.config.DeviceCommunicator;
import app.device.session.DeviceProfileTaskFactory;
import app.device.session.DeviceSessionController;
import app.device.session.LoginStatusTask;
import app.device.session.SessionTaskFactory;
import app.device.session.VibrationTask;
import app.device.session.VibrationTaskFactory;
import app.di.ActionBarHandlerFactory;
import app.di.ActionBarHandlerImplFactory;
import app.di.ActivityFactory;
import app.di.AppModule;
import app.di.CloudClientFactory;
import app.di.CloudConnectorFactory2;
import app.di.CloudDeviceFactory;
import app.di.CloudExecutorFactory;
import app.di.CloudHandlerFactory;
import app.di.CloudRequestExecutorFactory;
import app.di.CloudServiceFactory2;
import app.di.CloudSessionFactory;
import app.di.CloudSiteFactory;
import app.di.CloudTransportFactory;
import app.di.CombinedFactory;
import app.di.ConfigFactory;
import app.di.ConfigFactory2;
import app.di.ConfiguratorFactory;
import app.di.EnvironmentFactory;
import app.di.LaunchActivityFactory;
import app.di.PersistenceFactory;
import app.di.PresenterFactory;
import app.di.RepositoryProviderFactory;
import app.di.ServiceFactory;
import app.di.ServiceProviderFactory;
import app.di.SiteRepositoryFactory;
import app.di.SiteSerializationFactory;
import app.di.StorageFactory;
import app.di.SyncServiceFactory;
import app.di.UtilityFactory;
import app.project.update.BaseActivityInjector;
import app.project.update.LoadDeviceMapTask;
import app.project.update.OemSelectorActivityMembersInjector;
import app.project.update.ProfileCacheLoader;
import app.project.update.ProjectUpdater;
import app.project.update.SetDeviceNameTask;
import app.project.update.SiteProjectsActivityInjector;
import app.project.update.TransmitWorkflowActivityInjector;
import app.projectsync.CloudSessionProvider;
import app.projectsync.ConfigCache;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.GpsLocationProvider;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SiteStateHolder;
import app.settings.Settings;
import app.ui.parts.ConfigurationExporter;
import appconfig.ApplicationConfigurator;
import base.Crypto;
import bluetooth.BluetoothConverterConnectionHandler;
import bluetooth.BluetoothConverterManager;
import bluetooth.BluetoothSettingsHelper;
import ch.ergon.android.util.saf.SafTools;
import ch.evvarix.cloud.sitemodel.SiteSerialization;
import ch.evvarix.nfcapp.analytics.AnalyticsPublisher;
import ch.evvarix.nfcapp.analytics.AnalyticsPublisherFactory;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandlerFactory;
import ch.evvarix.nfcapp.application.ApplicationConfiguratorImpl;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.VavapAssistantApplication;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactoryProvider;
import ch.evvarix.nfcapp.cloud.CloudManagerProvider;
import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.CloudServiceProvider;
import ch.evvarix.nfcapp.cloud.CloudUploadHandler;
import ch.evvarix.nfcapp.cloud.LogoutHandler;
import ch.evvarix.nfcapp.cloud.impl.AssistantEventHandlerFactory;
import ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoScheduler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundCloudStatusInfoSchedulerFactory;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncSchedulerFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudFunctionGate;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutor;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudService;
import ch.evvarix.nfcapp.cloud.impl.CloudSettingsFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudUploadErrorHandler;
import ch.evvarix.nfcapp.cloud.impl.DeviceConfigurationApplier;
import ch.evvarix.nfcapp.cloud.impl.NetworkAvailabilityMonitor;
import ch.evvarix.nfcapp.cloud.impl.SiteModelProviderFactory;
import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.ui.UiEnvironmentFactory;
import ch.evvarix.nfcapp.model.ui.UiRegistry;
import ch.evvarix.nfcapp.model.ui.UiViewModelFactory;
import ch.evvarix.nfcapp.model.ui.UnitStrings;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;
import ch.evvarix.nfcapp.persistence.DatabaseKeyProvider;
import ch.evvarix.nfcapp.persistence.KeyProviderMembersInjector;
import ch.evvarix.nfcapp.persistence.ProjectFileStore;
import ch.evvarix.nfcapp.persistence.ProjectFileStoreFactory;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;
import ch.evvarix.nfcapp.persistence.ProjectRepositoryFactory;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.persistence.UpdatedProjectsStore;
import ch.evvarix.nfcapp.persistence.UserStore;
import ch.evvarix.nfcapp.profile.CatalogFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileData;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileFactoryProvider;
import ch.evvarix.nfcapp.profile.ErrorCodes;
import ch.evvarix.nfcapp.profile.FileLoader;
import ch.evvarix.nfcapp.profile.ProfileBuilder;
import ch.evvarix.nfcapp.profile.ProfileDataFactory;
import ch.evvarix.nfcapp.profile.ProfileFilter;
import ch.evvarix.nfcapp.profile.ProfileHelperFactory;
import ch.evvarix.nfcapp.profile.ProfileLoader;
import ch.evvarix.nfcapp.profile.ProfileLoaderFactory;
import ch.evvarix.nfcapp.profile.ProfileRegistry;
import ch.evvarix.nfcapp.profile.ProfileRegistryFactory;
import ch.evvarix.nfcapp.profile.ProfileRegistryProvider;
import ch.evvarix.nfcapp.profile.ProfileRepository;
import ch.evvarix.nfcapp.profile.ProfileStoreFactory;
import ch.evvarix.nfcapp.profile.SpecialPurposeProperties;
import ch.evvarix.nfcapp.profile.UiProfileReader;
import ch.evvarix.nfcapp.profile.UiProfileReaderFactory;
import ch.evvarix.nfcapp.profile.validation.ProfileValidator;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;
import ch.evvarix.nfcapp.ui.activities.BaseActivity;
import ch.evvarix.nfcapp.ui.activities.Calibration;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivityInjector;
import ch.evvarix.nfcapp.ui.activities.CloudMenuHelper;
import ch.evvarix.nfcapp.ui.activities.CloudStatusBanner;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivityInjector2;
import ch.evvarix.nfcapp.ui.activities.ConfigurationMenuHelper;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.ConfigurationScreenUi;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity;
import ch.evvarix.nfcapp.model.config.impl.ChangeSetCalculator;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl;
import base.ProfileStore;
import javascript.JavaScriptExecutor;
import javascript.JavaScriptInputMapPreparation;
import session.DeviceSession;
import sessionimpl.HealthStatusInfoImpl;
import sessionimpl.VisibilityInfoImpl;
import ch.evvarix.nfcapp.ui.activities.ConfigurationWithMessageActivity;
import ch.evvarix.nfcapp.ui.activities.DeviceActivityInjector;
import ch.evvarix.nfcapp.ui.activities.DeviceCapabilities;
import ch.evvarix.nfcapp.ui.activities.DeviceCapabilitiesView;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.NavigationInjector;
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity;
import ch.evvarix.nfcapp.ui.activities.ProfileSource;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeAdapterFactory;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivity;
import ch.evvarix.nfcapp.ui.activities.ReleaseCodeSettingsActivityInjector;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ResourcesFactory;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;
import ch.evvarix.nfcapp.ui.activities.SettingsActivityInjector;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity;
import ch.evvarix.nfcapp.ui.activities.IcpNumberProvider;
import app.report.ReportGenerator;
import environment.Advisor;
import environment.DebugPermissionChecker;
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity;
import ch.evvarix.nfcapp.ui.activities.StartUpActivity;
import ch.evvarix.nfcapp.ui.activities.StatusDelegate;
import ch.evvarix.nfcapp.ui.activities.TouchAreaExpander;
import ch.evvarix.nfcapp.ui.activities.TransmitActivity;
import ch.evvarix.nfcapp.ui.activities.VavapScanActivity;
import ch.evvarix.nfcapp.ui.activities.VavapScanActivityInjector;
import ch.evvarix.nfcapp.ui.activities.VavapTransmitActivity;
import ch.evvarix.nfcapp.ui.activities.VavapTransmitActivityInjector;
import ch.evvarix.nfcapp.ui.activities.VavapStartUpActivity;
import ch.evvarix.nfcapp.ui.activities.VavapStartUpActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ActivityInjector;
import ch.evvarix.nfcapp.ui.activities.ActionBarHandlerImpl;
import ch.evvarix.nfcapp.ui.activities.ActivityPreferencesInjector;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.AssignmentMismatchActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.BaseVavapActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.BaseVavapActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.vavap.CloudSyncStateActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.CloudSyncStateActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.vavap.OemSelectorActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.ServerSentEventsObserverActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.SiteLeafActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.SiteLeafActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.vavap.SiteNodeActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.SiteNodeActivityMembersInjector;
import ch.evvarix.nfcapp.ui.activities.vavap.SiteProjectsActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.TransmitWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.UnsupportedApplicationNumberActivity;
import ch.evvarix.nfcapp.ui.activities.vavap.UpdateProjectsDialogFragment;
import ch.evvarix.nfcapp.ui.activities.vavap.UpdateWatcherService;
import ch.evvarix.nfcapp.ui.activities.vavap.UpdateWatcherServiceMembersInjector;
import app.reports.ReportLoadController;
import app.report.ReportGenerator;
import app.ui.configuration.ConfigurationActivity2;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity;
import reset.CloudDeviceResetControllerImpl;
import app.mid.BaseMidActivity;
import app.zalvenix.impl.ZalveNixControllerImpl;
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity;
import javascript.JavaScriptUserMetadata;
import javascript.JavaScriptExecutor;
import javascript.JavaScriptInputMapPreparation;
import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity;
import ownership.DigitalOwnershipWorkflowController;
import app.device.session.CyclicConfigUpdater;
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity;
import quatador.QuataDorPresenter;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import configuration.JavaScriptPreComputer;
import converter.DisplayMode;
import dagger.Lazy;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import notice.UserNotice;
import h1.JavascriptMetadata;
import presenter.VersionCheckPresenter;
import releasecode.ReleaseCodeRegistry;
import sender.CloudRequestSender;
import textcomponent.ReusableTextComponentProvider;
import versioncheck.AppVersionChecker;
import versionconfig.VersionCheckerConfig;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Provider;
import ch.evvarix.nfcapp.ui.activities.ActionResolver;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;
import app.trending.TrendingChartPresenter;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;
import controller.ConfigurableWorkflowController;
import ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.DalroDorCommissioningActivity;
import app.dalrodor.commissioning.DalroDorCommissioningPresenter;
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity;
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl.SimpleCommissioningControllerImpl;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.impl.ResetAndRestartControllerImpl;
import javax.validation.Validation;

/**
 * The application component, written by hand in the shape Dagger generates: every object is made
 * through the first commit's factories (singletons wrapped in DoubleCheck) and injected through its
 * injector classes. Activities and fragments reach it through AndroidInjection and the
 * DispatchingAndroidInjector it hands to the application.
 */
public final class DaggerVavapApplicationComponent implements VavapApplicationComponent {

    /**
     * Passed to every app/di factory that takes a module. Builder.build makes a fresh AppModule
     * for each component.
     */
    private final AppModule module;
    /**
     * The Application from the builder. It serves as the Context, as the source of system services
     * and WorkManager, and as a constructor argument in many places below.
     */
    private final Application application;

    /**
     * Every provider field is assigned once, in initialize(), and never replaced. Nothing may call
     * get() on any of them before the constructor's call to initialize() has returned.
     */
    private Provider<Application> applicationProvider;
    private Provider<Context> contextProvider;
    private Provider<Bus> busProvider;
    /**
     * Decorates the very pool that plainExecutorServiceProvider makes, so both hand their tasks to
     * the same threads.
     */
    private Provider<ListeningExecutorService> executorServiceProvider;
    private Provider<ExecutorService> plainExecutorServiceProvider;
    /**
     * Runs each task on the main thread by posting it to a Handler on the main looper.
     */
    private Provider<Executor> mainExecutorProvider;
    /**
     * Runs each task at once, on the thread that hands it over.
     */
    private Provider<Executor> completionExecutorProvider;
    private Provider<Timer> timerProvider;
    private Provider<WorkManager> workManagerProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<Vibrator> vibratorProvider;
    private Provider<InputMethodManager> inputMethodManagerProvider;
    private Provider<ClipboardManager> clipboardManagerProvider;
    private Provider<Resources> resourcesProvider;

    private Provider<ApplicationPreferences> preferencesProvider;
    private Provider<SafTools> safToolsProvider;
    private Provider<FileLoader> fileLoaderProvider;
    private Provider<ProfileRepository> profileRepositoryProvider;
    private Provider<UnitStrings> unitStringsProvider;
    private Provider<UiRegistry> uiRegistryProvider;
    private Provider<UiProfileReader> uiProfileReaderProvider;
    private Provider<ProfileValidator> profileValidatorProvider;
    private Provider<ProfileRegistry> profileRegistryProvider;
    private Provider<ErrorCodes> errorCodesProvider;
    private Provider<ProfileBuilder> profileBuilderProvider;
    private Provider<ProfileLoader> profileLoaderProvider;
    private Provider<DeviceProfileFactory> deviceProfileFactoryProvider;
    private Provider<DeviceProfileData> deviceProfileDataProvider;
    private Provider<DeviceCommunicator> deviceCommunicatorProvider;
    private Provider<JavaScriptPreComputer> preComputerProvider;
    private Provider<ConfigurationFactory> configurationFactoryProvider;
    private Provider<ConfigReadCommand> configReadCommandProvider;
    private Provider<DeviceSessionController> deviceSessionControllerProvider;
    private Provider<ConfigWriteCommand> configWriteCommandProvider;
    private Provider<VibrationTask> vibrationTaskProvider;
    private Provider<BluetoothConverterManager> bluetoothConverterManagerProvider;

    private Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
    private Provider<UserStore> userStoreProvider;
    private Provider<ProfileSource> profileSourceProvider;
    private Provider<VavapValueMapper> vavapValueMapperProvider;
    private Provider<CloudRequestFactory> cloudRequestFactoryProvider;
    private Provider<CloudRequestSender> cloudRequestSenderProvider;
    private Provider<AnalyticsPublisher> analyticsPublisherProvider;
    private Provider<AssistantEventLogEventHandler> eventLogProvider;
    private Provider<CloudRequestEventLogger> cloudRequestEventLoggerProvider;
    private Provider<CloudRequestStore> cloudRequestStoreProvider;
    private Provider<ProjectFileStore> projectFileStoreProvider;
    private Provider<SiteSerialization> siteSerializationProvider;
    private Provider<SiteProjectRepository> siteProjectRepositoryProvider;
    private Provider<ProjectOverviewStore> projectOverviewStoreProvider;
    private Provider<UpdatedProjectsStore> updatedProjectsStoreProvider;
    private Provider<ProjectSyncManager> projectSyncManagerProvider;
    private Provider<CloudAvailability> cloudAvailabilityProvider;
    private Provider<CyclicConfigUpdater> cyclicConfigUpdaterProvider;
    private Provider<AuthErrorHandler> authErrorHandlerProvider;
    private Provider<CloudFunctionGate> cloudFunctionGateProvider;
    /**
     * Holds the CloudService that loads a key store from a raw resource. injectConfigurator passes
     * it on as the key store factory. It is not wrapped in single().
     */
    private Provider<CloudService> keyStoreFactoryProvider;
    private Provider<CloudRequestHandler> cloudRequestHandlerProvider;
    private Provider<CloudUploadHandler> cloudUploadHandlerProvider;
    private Provider<CloudUploadErrorHandler> cloudUploadErrorHandlerProvider;
    private Provider<CloudRequestType> cloudRequestTypeProvider;
    private Provider<BackgroundUploadScheduler> backgroundUploadSchedulerProvider;
    private Provider<BackgroundUserSyncScheduler> backgroundUserSyncSchedulerProvider;
    private Provider<BackgroundCloudStatusInfoScheduler> backgroundCloudStatusInfoSchedulerProvider;
    private Provider<CloudRequestExecutorDelegate> cloudRequestExecutorDelegateProvider;
    /**
     * Holds the CloudRequestExecutor built in initialize(), typed as CloudReportService.
     * getCloudRequestExecutor, the configurator, the version checker, the report generators and
     * several screens all get this one object.
     */
    private Provider<CloudReportService> cloudReportServiceProvider;
    private Provider<VersionCheckerConfig> versionCheckerConfigProvider;
    private Provider<AppVersionChecker> appVersionCheckerProvider;
    private Provider<VersionCheckPresenter> versionCheckPresenterProvider;
    private Provider<ReusableTextComponentProvider> textComponentProvider;
    private Provider<LogoutHandler> logoutHandlerProvider;
    // Reports and the cloud workflows (MID, ownership, cloud reset).
    private Provider<ReportService> reportServiceProvider;

    private Provider<SiteStateHolder> siteStateHolderProvider;
    private Provider<DeviceMapper> deviceMapperProvider;
    private Provider<ConfigCache> configCacheProvider;
    private Provider<GpsLocationProvider> gpsLocationProvider;
    private Provider<ProfileCacheLoader> profileCacheLoaderProvider;
    private Provider<DeviceStateUpdater> deviceStateUpdaterProvider;
    private Provider<CloudRequestBuilder> cloudRequestBuilderProvider;
    private Provider<SetDeviceNameTask> setDeviceNameTaskProvider;
    private Provider<LoadDeviceMapTask> loadDeviceMapTaskProvider;
    private Provider<ProjectUpdater> projectUpdaterProvider;
    private Provider<LoginStatusTask> loginStatusTaskProvider;
    private Provider<CloudDeviceInfoTask> cloudDeviceInfoTaskProvider;
    private Provider<DeviceConfigurationApplier> deviceConfigurationApplierProvider;
    private Provider<ActionBarHandlerImpl> actionBarHandlerImplProvider;
    private Provider<StatusDelegate> statusDelegateProvider;
    private Provider<DeviceCapabilitiesView> deviceCapabilitiesViewProvider;
    private Provider<DeviceCapabilities> deviceCapabilitiesProvider;
    private Provider<Settings> settingsProvider;
    private Provider<ApplicationConfigurator> configuratorProvider;
    private Provider<ReleaseCodeRegistry> releaseCodeRegistryProvider;
    private Provider<TouchAreaExpander> touchAreaExpanderProvider;

    private Provider<CloudMenuHelper> cloudMenuHelperProvider;
    private Provider<ConfigurationMenuHelper> configurationMenuHelperProvider;
    private Provider<CloudStatusBanner> cloudStatusBannerProvider;
    private Provider<ConfigurationExporter> configurationExporterProvider;

    /**
     * One DispatchingAndroidInjector, given both to the application and to every
     * BaseVavapActivity.
     */
    private Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

    /**
     * Only Builder.build calls this. initialize() must run here, because every provider field is
     * still unset before it.
     */
    private DaggerVavapApplicationComponent(AppModule module, Application application) {
        this.module = module;
        this.application = application;
        initialize();
    }

    /**
     * The only way to make a component: call application(...) on the builder, then build().
     */
    public static VavapApplicationComponent.Builder builder() {
        return new Builder();
    }

    /** Wraps a provider so that it builds its object once and then returns that one. */
    private static <T> Provider<T> single(Provider<T> provider) {
        // DoubleCheck keeps the first object the wrapped provider returns, under a lock. Later
        // get() calls from any thread receive that same object and do not call the wrapped
        // provider again.
        return DoubleCheck.provider(provider);
    }

    @SuppressWarnings("unchecked")
    private <T> T systemService(String name) {
        // The cast is unchecked: T comes from the caller's target type, so a service of another
        // class fails only at the caller with a ClassCastException. getSystemService may return
        // null, and the Bluetooth lookup below allows for that.
        return (T) application.getSystemService(name);
    }

    private void initialize() {
        // Both providers return the one Application object; the second only gives it the Context
        // type for factories that ask for one.
        applicationProvider = InstanceFactory.create(application);
        contextProvider = InstanceFactory.create((Context) application);

        // Infrastructure that no factory of the app builds.
        busProvider = single(() -> new Bus(ThreadEnforcer.ANY));
        // A cached pool hands each task straight to an idle thread, or starts a new thread when
        // none is idle. Background work is therefore never queued behind other tasks, and idle
        // threads are reused.
        plainExecutorServiceProvider = single(Executors::newCachedThreadPool);
        executorServiceProvider = single(() -> MoreExecutors.listeningDecorator(plainExecutorServiceProvider.get()));
        // The Handler is created once, when single() first runs this lambda. The method reference
        // then serves as the Executor, posting each Runnable to the main thread's message queue.
        mainExecutorProvider = single(() -> new Handler(Looper.getMainLooper())::post);
        // Not wrapped in single(): each get() returns Guava's direct executor, which runs a task
        // on the calling thread. The device commands and tasks below receive it as their third
        // executor.
        completionExecutorProvider = MoreExecutors::directExecutor;
        // One daemon Timer whose thread is named app. As a daemon thread it does not by itself
        // keep the JVM running. The request executor and the update watcher both get this
        // instance.
        timerProvider = single(() -> new Timer("app", true));
        // WorkManager is looked up through the application once. The upload, user sync and cloud
        // status schedulers all use it.
        workManagerProvider = single(() -> WorkManager.getInstance(application));
        // These four ask the application on every get(), so the component keeps none of these
        // managers itself.
        connectivityManagerProvider = () -> systemService(Context.CONNECTIVITY_SERVICE);
        vibratorProvider = () -> systemService(Context.VIBRATOR_SERVICE);
        inputMethodManagerProvider = () -> systemService(Context.INPUT_METHOD_SERVICE);
        clipboardManagerProvider = () -> systemService(Context.CLIPBOARD_SERVICE);
        // Also not cached: each get() returns the application's current Resources.
        resourcesProvider = application::getResources;

        // Device and profiles.
        preferencesProvider = single(() -> {
            // When the Bluetooth service lookup returns null, ApplicationPreferences gets a null
            // adapter, and no exception is thrown here.
            BluetoothManager bluetoothManager = systemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            return new ApplicationPreferences(application, adapter, busProvider.get(), IntegratedProfilesImpl.INSTANCE);
        });
        safToolsProvider = single(() -> new SafTools(application));
        // The profile store, the UI profile reader, the validator and the device profile factory
        // all use this one FileLoader, which in turn shares SafTools and preferences.
        fileLoaderProvider = single(() -> new FileLoader(application, safToolsProvider.get(), preferencesProvider.get()));
        profileRepositoryProvider = single(ProfileStoreFactory.create(fileLoaderProvider));
        // Unit strings come from the context and feed the UI registry. The UI profile reader and
        // the validator read from that registry.
        unitStringsProvider = single(UiEnvironmentFactory.create(contextProvider));
        uiRegistryProvider = single(UiViewModelFactory.create(unitStringsProvider));
        // YAMLMapper::new is a Provider that makes a new mapper on every get(). Whether the reader
        // keeps one is up to UiProfileReaderFactory.
        uiProfileReaderProvider = single(UiProfileReaderFactory.create(YAMLMapper::new, fileLoaderProvider,
                profileRepositoryProvider, uiRegistryProvider));
        // The Bean Validation factory uses Hibernate Validator's ParameterMessageInterpolator. It
        // fills message parameters without needing an expression-language implementation on the
        // classpath.
        profileValidatorProvider = single(() -> new ProfileValidator(new SpecialPurposeProperties(),
                Validation.byDefaultProvider().configure()
                        .messageInterpolator(new ParameterMessageInterpolator())
                        .buildValidatorFactory(),
                application, new JavascriptMetadata(), uiRegistryProvider.get(), fileLoaderProvider.get()));
        // A Provider of a ProfileRegistryProvider whose one abstract method is implemented by
        // IntegratedProfilesImpl.INSTANCE.getProfileDescriptors. The profile registry, and the
        // error code catalog built from it, therefore start from the built-in profile descriptors.
        Provider<ProfileRegistryProvider> registryProvider = () -> IntegratedProfilesImpl.INSTANCE::getProfileDescriptors;
        profileRegistryProvider = single(ProfileRegistryFactory.create(registryProvider));
        errorCodesProvider = single(CatalogFactory.create(profileRegistryProvider));
        profileBuilderProvider = ProfileHelperFactory.getInstance();
        // Preferences reach the loader through a lambda, so the shared ApplicationPreferences is
        // fetched only when the loader asks for it.
        profileLoaderProvider = ProfileLoaderFactory.create(contextProvider, () -> preferencesProvider.get(), safToolsProvider);
        // Made once. The filter lambda builds a ProfileFilter from the current preferences each
        // time the factory asks for one, and the built-in profiles always come from the same
        // INSTANCE.
        deviceProfileFactoryProvider = single(DeviceProfileFactoryProvider.create(contextProvider, uiProfileReaderProvider,
                profileValidatorProvider, errorCodesProvider, () -> preferencesProvider.get(),
                () -> ProfileFilter.bySettings(preferencesProvider.get()), () -> IntegratedProfilesImpl.INSTANCE,
                safToolsProvider, profileBuilderProvider, fileLoaderProvider, profileRepositoryProvider));
        // Not wrapped in single(), so each get() asks ProfileDataFactory again. Several screens
        // below call it more than once during one injection.
        deviceProfileDataProvider = ProfileDataFactory.create(() -> preferencesProvider.get(), unitStringsProvider);
        // This lambda reads bluetoothConverterManagerProvider, which is assigned further down.
        // That works because the lambda first runs on a later get(), after initialize() has set
        // every field.
        deviceCommunicatorProvider = single(() -> new NfcDeviceCommunicator(preferencesProvider.get(), deviceProfileFactoryProvider.get(),
                bluetoothConverterManagerProvider.get()));
        preComputerProvider = single(JavaScriptPreComputer::new);
        // One ConfigurationFactory, shared by the request factory, the cyclic updater and the
        // scan, transmit and trending screens.
        configurationFactoryProvider = single(ConfigurationFactory::new);
        // The read, profile, write and vibration commands each get the listening pool, the
        // main-thread executor and the direct executor. None of them is wrapped in single(), so
        // any reuse is up to their factories.
        configReadCommandProvider = CloudSyncTaskFactory.create(deviceCommunicatorProvider, preComputerProvider,
                executorServiceProvider, mainExecutorProvider, completionExecutorProvider);
        deviceSessionControllerProvider = DeviceProfileTaskFactory.create(deviceProfileFactoryProvider, deviceCommunicatorProvider,
                preComputerProvider, executorServiceProvider, mainExecutorProvider, completionExecutorProvider);
        configWriteCommandProvider = SessionTaskFactory.create(deviceCommunicatorProvider, preferencesProvider,
                executorServiceProvider, mainExecutorProvider, completionExecutorProvider, preComputerProvider);
        vibrationTaskProvider = VibrationTaskFactory.create(vibratorProvider, executorServiceProvider,
                mainExecutorProvider, completionExecutorProvider);
        // single() gives the communicator, the connection settings screen, the converter
        // activities and the settings screen one BluetoothConverterManager.
        bluetoothConverterManagerProvider = single(BluetoothConverterManager::new);

        // Cloud: one CloudConnectorFactory for everything.
        cloudConnectorFactoryProvider = single(CloudConnectorFactoryProvider.getInstance());
        userStoreProvider = single(UserStore::new);
        // An anonymous ProfileSource that adds nothing, so the value mapper gets only what
        // ProfileSource itself defines.
        profileSourceProvider = single(() -> new ProfileSource() { });
        vavapValueMapperProvider = single(SiteModelProviderFactory.create(profileSourceProvider));
        // CloudServiceProvider.of(...) makes a provider whose get() runs once, inside this
        // single(). The request factory built from the value mapper, configuration factory and
        // connector factory is therefore one object.
        cloudRequestFactoryProvider = single(() -> CloudServiceProvider.of(vavapValueMapperProvider,
                configurationFactoryProvider, cloudConnectorFactoryProvider).get());
        cloudRequestSenderProvider = single(() -> new CloudRequestSender(busProvider.get()));
        analyticsPublisherProvider = AnalyticsPublisherFactory.create(cloudRequestFactoryProvider, cloudRequestSenderProvider);
        // Built once. Crypto::new is passed as a provider, so the handler can make Crypto objects
        // as it needs them. The event log handler is the one most screens and controllers below
        // receive.
        eventLogProvider = single(() -> AssistantEventLogEventHandlerFactory.create(analyticsPublisherProvider,
                Crypto::new, contextProvider, cloudConnectorFactoryProvider).get());
        cloudRequestEventLoggerProvider = single(AssistantEventHandlerFactory.create(eventLogProvider));
        // The request store logs through the event logger, which in turn sits on the event log
        // handler.
        cloudRequestStoreProvider = single(() -> new CloudRequestStore(cloudRequestEventLoggerProvider.get()));
        projectFileStoreProvider = single(ProjectFileStoreFactory.create(contextProvider));
        // Site serialization, the site repository, the overview store and the updated-projects
        // store all sit on the one ProjectFileStore.
        siteSerializationProvider = single(SiteSerializationFactory.create(module));
        siteProjectRepositoryProvider = single(SiteRepositoryFactory.create(module, projectFileStoreProvider, siteSerializationProvider));
        projectOverviewStoreProvider = single(PersistenceFactory.create(module, projectFileStoreProvider));
        updatedProjectsStoreProvider = single(ProjectRepositoryFactory.create(projectFileStoreProvider));
        // Built once from the overview store, the connector factory, the site repository and the
        // updated-projects store. The site screens and the update watcher share it.
        projectSyncManagerProvider = single(CloudSessionProvider.create(projectOverviewStoreProvider,
                cloudConnectorFactoryProvider, siteProjectRepositoryProvider, updatedProjectsStoreProvider));
        // The CloudAvailability the app uses is a NetworkAvailabilityMonitor over the connectivity
        // manager and the bus. Every screen and controller that needs availability gets this one
        // instance.
        cloudAvailabilityProvider = single(() -> new NetworkAvailabilityMonitor(connectivityManagerProvider.get(), busProvider.get()));
        // Gets the bus and the event log handler. injectConfigurator hands it over as the OAuth
        // error handler.
        authErrorHandlerProvider = single(() -> new AuthErrorHandler(busProvider.get(), eventLogProvider.get()));
        // The function gate given to the request executor is made from the preferences by
        // CloudSettingsFactory.
        cloudFunctionGateProvider = single(CloudSettingsFactory.create(preferencesProvider));
        // Two classes named CloudServiceFactory are used here, this one from the cloud.impl
        // package and the one from app.di further down, so both are written with their package.
        keyStoreFactoryProvider = ch.evvarix.nfcapp.cloud.impl.CloudServiceFactory.create(contextProvider);
        // Each of these four is built from the one before it: request handler, then upload
        // handler, then upload error handler, then request type. Only the first and the third are
        // wrapped in single().
        cloudRequestHandlerProvider = single(CloudConnectorFactory2.create(module, cloudConnectorFactoryProvider));
        cloudUploadHandlerProvider = CloudTransportFactory.create(module, cloudRequestHandlerProvider);
        cloudUploadErrorHandlerProvider = single(CloudClientFactory.create(module, contextProvider, cloudUploadHandlerProvider));
        cloudRequestTypeProvider = CloudHandlerFactory.create(module, cloudUploadErrorHandlerProvider);
        // The upload, user sync and cloud status schedulers are each made once over the shared
        // WorkManager.
        backgroundUploadSchedulerProvider = single(() -> new BackgroundUploadScheduler(workManagerProvider.get()));
        backgroundUserSyncSchedulerProvider = single(BackgroundUserSyncSchedulerFactory.create(workManagerProvider));
        backgroundCloudStatusInfoSchedulerProvider = single(BackgroundCloudStatusInfoSchedulerFactory.create(workManagerProvider));
        // The delegate gets the bus, availability, request store, connector factory, plain pool,
        // the request type provider in two parameters, the background upload scheduler and the
        // event log.
        cloudRequestExecutorDelegateProvider = single(CloudRequestExecutorFactory.create(module, busProvider,
                cloudAvailabilityProvider, cloudRequestStoreProvider, cloudConnectorFactoryProvider,
                plainExecutorServiceProvider, cloudRequestTypeProvider, cloudRequestTypeProvider,
                backgroundUploadSchedulerProvider, eventLogProvider));
        // CloudRequestExecutor wraps the delegate with the function gate, the bus and the shared
        // daemon timer. This one object is what every caller of cloudReportServiceProvider gets.
        cloudReportServiceProvider = single(() -> new CloudRequestExecutor<>(cloudRequestExecutorDelegateProvider.get(),
                cloudFunctionGateProvider.get(), busProvider.get(), timerProvider.get()));
        versionCheckerConfigProvider = StorageFactory.create(module, contextProvider);
        // The version checker is made once over the request executor and a config provider whose
        // StorageFactory builds a config on each get().
        appVersionCheckerProvider = single(CloudSessionFactory.create(module, cloudReportServiceProvider, versionCheckerConfigProvider));
        // Not a singleton: each get() asks the module again, passing the one shared
        // AppVersionChecker.
        versionCheckPresenterProvider = () -> PresenterFactory.proxyProvide(module, appVersionCheckerProvider.get());
        textComponentProvider = single(ReusableTextComponentProvider::new);
        // The logout handler reaches the request store, user store, connector factory, preferences
        // and reusable text components, all singletons.
        logoutHandlerProvider = single(CloudManagerProvider.of(cloudRequestStoreProvider, userStoreProvider,
                cloudConnectorFactoryProvider, preferencesProvider, textComponentProvider));
        // The shared ReportGenerator. SettingsActivity builds a separate one with the same eleven
        // arguments, so a change to this constructor call has to be made in both places.
        reportServiceProvider = single(() -> new ReportGenerator(cloudConnectorFactoryProvider.get(),
                cloudRequestStoreProvider.get(), cloudReportServiceProvider.get(), busProvider.get(),
                cloudRequestFactoryProvider.get(), cloudAvailabilityProvider.get(), application,
                vavapValueMapperProvider.get(), preferencesProvider.get(), cloudRequestEventLoggerProvider.get(),
                eventLogProvider.get()));
        // Built once with the device communicator, a main-looper Handler, its own single-thread
        // scheduled executor and the configuration factory. The reset, trending, calibration,
        // commissioning, workflow and activation screens share this updater.
        cyclicConfigUpdaterProvider = single(() -> new CyclicConfigUpdater(deviceCommunicatorProvider.get(),
                new Handler(Looper.getMainLooper()), Executors.newSingleThreadScheduledExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "cyclic-config-updater");
                    // A daemon thread, so this executor's thread does not by itself keep the JVM
                    // running.
                    thread.setDaemon(true);
                    return thread;
                }), configurationFactoryProvider.get()));

        // Projects and screens (app/di).
        siteStateHolderProvider = single(ConfigFactory2.create(module));
        deviceMapperProvider = single(EnvironmentFactory.create(module));
        configCacheProvider = single(UtilityFactory.create(module));
        gpsLocationProvider = single(ServiceFactory.create(module));
        // Not a singleton. The profile cache loader is built over the site repository and the
        // three executors.
        profileCacheLoaderProvider = SyncServiceFactory.create(module, siteProjectRepositoryProvider, executorServiceProvider,
                mainExecutorProvider, completionExecutorProvider);
        // Device state updates combine the site state holder, the device mapper and the profile
        // cache loader provider.
        deviceStateUpdaterProvider = CombinedFactory.create(module, siteStateHolderProvider, deviceMapperProvider,
                profileCacheLoaderProvider);
        // The request builder of the site and transmit screens draws on the user store, device
        // mapper, site state, value mapper and GPS location provider.
        cloudRequestBuilderProvider = CloudSiteFactory.create(module, userStoreProvider, deviceMapperProvider,
                siteStateHolderProvider, vavapValueMapperProvider, gpsLocationProvider);
        // These three lambdas call the module's method again on every get(), passing the current
        // singletons and the three executors.
        setDeviceNameTaskProvider = () -> ServiceProviderFactory.provideService(module, projectSyncManagerProvider.get(),
                cloudAvailabilityProvider.get(), executorServiceProvider.get(), mainExecutorProvider.get(),
                completionExecutorProvider.get());
        loadDeviceMapTaskProvider = () -> RepositoryProviderFactory.provideRepository(module, siteProjectRepositoryProvider.get(),
                executorServiceProvider.get(), mainExecutorProvider.get(), completionExecutorProvider.get());
        projectUpdaterProvider = () -> CloudServiceFactory2.provideCloudService(module, projectSyncManagerProvider.get(),
                executorServiceProvider.get(), mainExecutorProvider.get(), completionExecutorProvider.get());
        // The login status and cloud device info tasks get the connector factory and the three
        // executors through their factories.
        loginStatusTaskProvider = CloudExecutorFactory.create(module, cloudConnectorFactoryProvider, executorServiceProvider,
                mainExecutorProvider, completionExecutorProvider);
        cloudDeviceInfoTaskProvider = app.di.CloudServiceFactory.create(module, cloudConnectorFactoryProvider,
                executorServiceProvider, mainExecutorProvider, completionExecutorProvider);
        // Asks the module on each get() for an applier over the application and the device profile
        // factory.
        deviceConfigurationApplierProvider = () -> CloudDeviceFactory.proxyProvide(module, application,
                deviceProfileFactoryProvider.get());
        // One action bar handler for all screens. It needs the stores, config cache, connector
        // factory, version checker, preferences, request type and logout handler.
        actionBarHandlerImplProvider = single(ActionBarHandlerImplFactory.create(module, busProvider,
                projectOverviewStoreProvider, siteProjectRepositoryProvider, updatedProjectsStoreProvider,
                configCacheProvider, cloudRequestStoreProvider, cloudConnectorFactoryProvider, appVersionCheckerProvider,
                preferencesProvider, cloudRequestTypeProvider, logoutHandlerProvider));
        // Every BaseActivity gets the StatusDelegate this provider returns, made by
        // ActionBarHandlerFactory from the shared action bar handler.
        statusDelegateProvider = ActionBarHandlerFactory.create(module, actionBarHandlerImplProvider);
        // The capabilities view is made once. The capabilities object around it is asked of the
        // module on each get().
        deviceCapabilitiesViewProvider = single(() -> LaunchActivityFactory.provideLaunchActivity(module));
        deviceCapabilitiesProvider = () -> ActivityFactory.provideActivity(module, deviceCapabilitiesViewProvider.get());
        settingsProvider = ConfigFactory.create(module);
        configuratorProvider = ConfiguratorFactory.create(module);
        // One ReleaseCodeRegistry over preferences and profiles. The configuration UI, the OEM
        // selector and the transmit screen all read from it.
        releaseCodeRegistryProvider = single(() -> new ReleaseCodeRegistry(preferencesProvider.get(), deviceProfileFactoryProvider.get()));
        touchAreaExpanderProvider = ResourcesFactory.create(resourcesProvider);

        // Screen helpers.
        cloudMenuHelperProvider = () -> new CloudMenuHelper(cloudConnectorFactoryProvider.get());
        configurationMenuHelperProvider = () -> new ConfigurationMenuHelper(deviceProfileFactoryProvider.get());
        cloudStatusBannerProvider = () -> new CloudStatusBanner(cloudConnectorFactoryProvider.get(), preferencesProvider.get(),
                cloudAvailabilityProvider.get());
        configurationExporterProvider = () -> new ConfigurationExporter(application, deviceProfileDataProvider.get());

        // Made once. injectorFactories() runs inside this lambda at the first get(), not during
        // initialize().
        androidInjectorProvider = single(() -> new DispatchingAndroidInjector<Object>(injectorFactories()));
    }

    /** One entry per class that AndroidInjection (or AndroidSupportInjection) injects. */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories() {
        // The factory ignores the instance given to create() and returns injectMembers as the
        // injector. Whatever object is later passed to inject() is the one that gets filled.
        AndroidInjector.Factory<Object> factory = instance -> this::injectMembers;
        // One provider of that one factory serves every entry of the map.
        Provider<AndroidInjector.Factory<?>> provider = () -> factory;
        // Keys are exact classes. A class that is not put into this map has no entry for the
        // dispatching injector, even if it extends a class that has one.
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new HashMap<>();
        for (Class<?> type : List.of(StartUpActivity.class, VavapStartUpActivity.class, CloudLoginActivity.class,
                SiteProjectsActivity.class, SiteNodeActivity.class, SiteLeafActivity.class, CloudSyncStateActivity.class,
                ServerSentEventsObserverActivity.class, TransmitWorkflowActivity.class, OemSelectorActivity.class,
                AssignmentMismatchActivity.class, UnsupportedApplicationNumberActivity.class, UpdateProjectsDialogFragment.class,
                ShowLogActivity.class, ScanActivity.class, VavapScanActivity.class, ConfigurationActivity.class,
                TransmitActivity.class, ReleaseCodeSettingsActivity.class,
                RequestDebugPermissionsActivity.class, SettingsActivity.class, ConnectionSettingsActivity.class)) {
            map.put(type, provider);
        }
        // These entries go into the same map in the same way. The order of the puts does not
        // matter, because each key is a different class.
        map.put(ResetAndRestartActivity.class, provider);
        map.put(TrendingActivity.class, provider);
        map.put(CalibrationActivity.class, provider);
        map.put(SimpleCommissioningActivity.class, provider);
        map.put(DalroDorCommissioningActivity.class, provider);
        map.put(ConfigurableWorkflowActivity.class, provider);
        for (Class<?> type : List.of(ShowReportsActivity.class, CloudDeviceResetActivity.class, ZalveNixActivity.class,
                DigitalOwnershipWorkflowActivity.class, QuataDorActivity.class)) {
            map.put(type, provider);
        }
        map.put(VavapTransmitActivity.class, provider);
        return map;
    }

    /**
     * Injects an instance through the injectors of its classes, base classes first (a subclass runs
     * the injectors of every class it extends).
     */
    private void injectMembers(Object instance) {
        // Each test below is a separate if, not an else-if. An instance of several of these types
        // runs every matching branch, top to bottom, and an instance of none of them is left
        // unchanged.
        if (instance instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) instance;
            // The preferences and bus are the shared singletons. The StatusDelegate is whatever
            // statusDelegateProvider returns on this get().
            ActivityInjector.injectActionBarHandler(activity, statusDelegateProvider.get());
            ActivityInjector.injectPrefs(activity, preferencesProvider.get());
            ActivityInjector.injectEventBus(activity, busProvider.get());
        }
        if (instance instanceof BaseVavapActivity) {
            BaseVavapActivity activity = (BaseVavapActivity) instance;
            // The injector gets providers, not objects. Among them is androidInjectorProvider,
            // whose get() returns the same DispatchingAndroidInjector that the application holds.
            BaseVavapActivityMembersInjector.create(appVersionCheckerProvider, androidInjectorProvider).injectMembers(activity);
        }
        // Any ProfileStore instance gets the shared device communicator by direct field
        // assignment.
        if (instance instanceof ProfileStore) {
            ((ProfileStore) instance).deviceCommunicator = deviceCommunicatorProvider.get();
        }
        // The connection settings screen shares the one BluetoothConverterManager. Its connection
        // handler, settings helper and main-looper Handler are new for each injection.
        if (instance instanceof ConnectionSettingsActivity) {
            ConnectionSettingsActivity activity = (ConnectionSettingsActivity) instance;
            activity.applicationPreferences = preferencesProvider.get();
            activity.bluetoothConverterManager = bluetoothConverterManagerProvider.get();
            activity.connectionHandler = new BluetoothConverterConnectionHandler(bluetoothConverterManagerProvider.get());
            activity.bluetoothSettingsHelper = new BluetoothSettingsHelper();
            activity.handler = new Handler(Looper.getMainLooper());
        }
        // Start-up screens get the shared preferences and device profile factory.
        if (instance instanceof StartUpActivity) {
            StartUpActivity activity = (StartUpActivity) instance;
            ActivityPreferencesInjector.injectApplicationPreferences(activity, preferencesProvider.get());
            ActivityPreferencesInjector.injectDeviceProfileFactory(activity, deviceProfileFactoryProvider.get());
        }
        // The login status task comes from its factory on this get(), and the shared availability
        // monitor goes in as the cloud session.
        if (instance instanceof VavapStartUpActivity) {
            VavapStartUpActivity activity = (VavapStartUpActivity) instance;
            VavapStartUpActivityInjector.injectLoginStatusTask(activity, loginStatusTaskProvider.get());
            VavapStartUpActivityInjector.injectCloudSession(activity, cloudAvailabilityProvider.get());
        }
        if (instance instanceof CloudLoginActivity) {
            ((CloudLoginActivity) instance).cloudConnectorFactory = cloudConnectorFactoryProvider.get();
        }
        // Each field is filled from a singleton or a per-get task: the event log, sync manager,
        // profile factory, GPS location, set-name task, device-map task, device mapper and site
        // state holder.
        if (instance instanceof SiteProjectsActivity) {
            SiteProjectsActivity activity = (SiteProjectsActivity) instance;
            SiteProjectsActivityInjector.injectEventLogHandler(activity, eventLogProvider.get());
            SiteProjectsActivityInjector.injectSiteModel(activity, projectSyncManagerProvider.get());
            SiteProjectsActivityInjector.injectProfileFactory(activity, deviceProfileFactoryProvider.get());
            SiteProjectsActivityInjector.injectSyncService(activity, gpsLocationProvider.get());
            SiteProjectsActivityInjector.injectNodeRepository(activity, setDeviceNameTaskProvider.get());
            SiteProjectsActivityInjector.injectSiteRepository(activity, loadDeviceMapTaskProvider.get());
            SiteProjectsActivityInjector.injectCommissioningService(activity, deviceMapperProvider.get());
            SiteProjectsActivityInjector.injectCloudService(activity, siteStateHolderProvider.get());
        }
        if (instance instanceof SiteNodeActivity) {
            // projectSyncManagerProvider fills two of the injector's parameters, the first and the
            // third.
            SiteNodeActivityMembersInjector.create(projectSyncManagerProvider, deviceMapperProvider, projectSyncManagerProvider,
                    siteStateHolderProvider, siteProjectRepositoryProvider, projectUpdaterProvider)
                    .injectMembers((SiteNodeActivity) instance);
        }
        if (instance instanceof SiteLeafActivity) {
            // The leaf screen's injector gets nine providers, among them the request builder,
            // device state updater and profile cache loader.
            SiteLeafActivityMembersInjector.create(eventLogProvider, configCacheProvider, cloudRequestBuilderProvider,
                    projectSyncManagerProvider, deviceStateUpdaterProvider, gpsLocationProvider, deviceMapperProvider,
                    siteStateHolderProvider, profileCacheLoaderProvider)
                    .injectMembers((SiteLeafActivity) instance);
        }
        // The sync state screen gets providers for the connector factory, availability, request
        // store, site repository, request type and request executor.
        if (instance instanceof CloudSyncStateActivity) {
            CloudSyncStateActivityMembersInjector.create(cloudConnectorFactoryProvider, cloudAvailabilityProvider,
                    cloudRequestStoreProvider, siteProjectRepositoryProvider, cloudRequestTypeProvider, cloudReportServiceProvider)
                    .injectMembers((CloudSyncStateActivity) instance);
        }
        // The transmit workflow gets the event log handler, a request builder from this get() and
        // the shared site state holder.
        if (instance instanceof TransmitWorkflowActivity) {
            TransmitWorkflowActivity activity = (TransmitWorkflowActivity) instance;
            TransmitWorkflowActivityInjector.injectEventLogHandler(activity, eventLogProvider.get());
            TransmitWorkflowActivityInjector.injectCloudClient(activity, cloudRequestBuilderProvider.get());
            TransmitWorkflowActivityInjector.injectSiteService(activity, siteStateHolderProvider.get());
        }
        // The OEM selector gets the shared release code registry and device profile factory.
        if (instance instanceof OemSelectorActivity) {
            OemSelectorActivity activity = (OemSelectorActivity) instance;
            OemSelectorActivityMembersInjector.injectRepository(activity, releaseCodeRegistryProvider.get());
            OemSelectorActivityMembersInjector.injectProfileFactory(activity, deviceProfileFactoryProvider.get());
        }
        // The update dialog gets the overview store, the site repository and a project updater
        // that the module makes on this get().
        if (instance instanceof UpdateProjectsDialogFragment) {
            UpdateProjectsDialogFragment fragment = (UpdateProjectsDialogFragment) instance;
            BaseActivityInjector.injectSettings(fragment, projectOverviewStoreProvider.get());
            BaseActivityInjector.injectStore(fragment, siteProjectRepositoryProvider.get());
            BaseActivityInjector.injectSessionManager(fragment, projectUpdaterProvider.get());
        }
        if (instance instanceof ShowLogActivity) {
            ((ShowLogActivity) instance).safTools = safToolsProvider.get();
        }
        if (instance instanceof ScanActivity) {
            ScanActivity activity = (ScanActivity) instance;
            // The scan screen gets the configuration factory, preferences and pre-computer
            // singletons. Its read configuration command is what deviceSessionControllerProvider
            // returns on this get().
            ConfigurationActivityInjector2.injectConfigurationFactory(activity, configurationFactoryProvider.get());
            ConfigurationActivityInjector2.injectDemoModeSettings(activity, preferencesProvider.get());
            ConfigurationActivityInjector2.injectJavascriptPreComputer(activity, preComputerProvider.get());
            ConfigurationActivityInjector2.injectReadConfigurationCommand(activity, deviceSessionControllerProvider.get());
        }
        // The request builder and device state updater come from non-singleton providers. The
        // config cache, device mapper and site state holder are the shared ones.
        if (instance instanceof VavapScanActivity) {
            VavapScanActivity activity = (VavapScanActivity) instance;
            VavapScanActivityInjector.injectCommissioningService(activity, cloudRequestBuilderProvider.get());
            VavapScanActivityInjector.injectCommissioningController(activity, deviceStateUpdaterProvider.get());
            VavapScanActivityInjector.injectCloudRequestSender(activity, configCacheProvider.get());
            VavapScanActivityInjector.injectAssignmentResolver(activity, deviceMapperProvider.get());
            VavapScanActivityInjector.injectDeviceSessionProvider(activity, siteStateHolderProvider.get());
        }
        if (instance instanceof ConfigurationActivity) {
            ConfigurationActivity activity = (ConfigurationActivity) instance;
            ConfigurationActivityInjector.injectApplicationPreferences(activity, preferencesProvider.get());
            // The ConfigurationUi is built only when the activity first reads this Lazy, and the
            // Lazy then keeps returning that same UI. The cast gives the lambda the Provider type
            // that DoubleCheck.lazy takes.
            ConfigurationActivityInjector.injectUi(activity, DoubleCheck.lazy((Provider<ConfigurationUi>) () -> newConfigurationUi(activity)));
            ConfigurationActivityInjector.injectTextExtractor(activity, configurationExporterProvider.get());
            // The input method manager comes fresh from the application. The menu helpers are new
            // objects for this activity.
            ConfigurationActivityInjector.injectInputMethodManager(activity, inputMethodManagerProvider.get());
            ConfigurationActivityInjector.injectCloudConnector(activity, cloudConnectorFactoryProvider.get());
            ConfigurationActivityInjector.injectLoginHandler(activity, cloudMenuHelperProvider.get());
            ConfigurationActivityInjector.injectConfigurableMenuOptionDelegate(activity, configurationMenuHelperProvider.get());
        }
        if (instance instanceof ConfigurationWithMessageActivity) {
            ConfigurationWithMessageActivity activity = (ConfigurationWithMessageActivity) instance;
            // A Lazy of its own, separate from the one the ConfigurationActivity branch makes.
            // Each one builds its UI over this activity when it is first read.
            SettingsActivityInjector.injectLazyConfigurationUi(activity, DoubleCheck.lazy((Provider<ConfigurationUi>) () -> newConfigurationUi(activity)));
            SettingsActivityInjector.injectPreferences(activity, preferencesProvider.get());
            SettingsActivityInjector.injectInputMethodManager(activity, inputMethodManagerProvider.get());
        }
        // Converter screens get a UserNotice and a FirmwareUpdateController bound to this
        // activity, new Bluetooth helpers, and the shared profile factory and converter manager.
        if (instance instanceof NfcConverterActivity) {
            NfcConverterActivity activity = (NfcConverterActivity) instance;
            DeviceActivityInjector.injectUserNotice(activity, new UserNotice(activity));
            DeviceActivityInjector.injectCloudStateUiHandler(activity, cloudStatusBannerProvider.get());
            DeviceActivityInjector.injectVibrator(activity, vibratorProvider.get());
            DeviceActivityInjector.injectDeviceProfileFactory(activity, deviceProfileFactoryProvider.get());
            DeviceActivityInjector.injectVibrateCommand(activity, vibrationTaskProvider.get());
            DeviceActivityInjector.injectBluetoothConnectionHandler(activity,
                    new BluetoothConverterConnectionHandler(bluetoothConverterManagerProvider.get()));
            DeviceActivityInjector.injectBluetoothSettingsHelper(activity, new BluetoothSettingsHelper());
            DeviceActivityInjector.injectBluetoothConverterManager(activity, bluetoothConverterManagerProvider.get());
            DeviceActivityInjector.injectBluetoothConverterUpdateUi(activity,
                    new FirmwareUpdateController(activity, new DisplayMode(), executorServiceProvider.get()));
        }
        // Each TransmitActivity injection asks SessionTaskFactory's provider for its write
        // command.
        if (instance instanceof TransmitActivity) {
            NavigationInjector.injectWriteConfigurationCommand((TransmitActivity) instance, configWriteCommandProvider.get());
        }
        // The read command here comes from the same provider that the activation and ownership
        // screens use. The device info task, request builder, applier and device state updater
        // come from non-singleton providers.
        if (instance instanceof VavapTransmitActivity) {
            VavapTransmitActivity activity = (VavapTransmitActivity) instance;
            VavapTransmitActivityInjector.injectProjectHolder(activity, siteStateHolderProvider.get());
            VavapTransmitActivityInjector.injectReadCmd(activity, configReadCommandProvider.get());
            VavapTransmitActivityInjector.injectCloudRequestFactory(activity, cloudRequestBuilderProvider.get());
            VavapTransmitActivityInjector.injectCloudRequestCache(activity, configCacheProvider.get());
            VavapTransmitActivityInjector.injectNetworkStateListener(activity, cloudAvailabilityProvider.get());
            VavapTransmitActivityInjector.injectDeviceInfoCmd(activity, cloudDeviceInfoTaskProvider.get());
            VavapTransmitActivityInjector.injectNodeCursorCache(activity, deviceMapperProvider.get());
            VavapTransmitActivityInjector.injectAssistantEventLogEventHandler(activity, eventLogProvider.get());
            VavapTransmitActivityInjector.injectReleaseCodeRegistry(activity, releaseCodeRegistryProvider.get());
            VavapTransmitActivityInjector.injectConfigFactory(activity, configurationFactoryProvider.get());
            VavapTransmitActivityInjector.injectConfigurationApplier(activity, deviceConfigurationApplierProvider.get());
            VavapTransmitActivityInjector.injectDeviceStateManager(activity, deviceStateUpdaterProvider.get());
        }
        if (instance instanceof ReleaseCodeSettingsActivity) {
            ReleaseCodeSettingsActivity activity = (ReleaseCodeSettingsActivity) instance;
            ReleaseCodeSettingsActivityInjector.injectInputMethodManager(activity, inputMethodManagerProvider.get());
            ReleaseCodeSettingsActivityInjector.injectClipboardManager(activity, clipboardManagerProvider.get());
            // The list adapter is made from this activity's own LayoutInflater, so each activity
            // gets its own adapter.
            ReleaseCodeSettingsActivityInjector.injectListAdapter(activity,
                    ReleaseCodeAdapterFactory.newInstance(activity.getLayoutInflater()));
            ReleaseCodeSettingsActivityInjector.injectPreferences(activity, preferencesProvider.get());
        }
        if (instance instanceof ResetAndRestartActivity) {
            ResetAndRestartActivity activity = (ResetAndRestartActivity) instance;
            // The controller holds the activity and is made for each injection. The cyclic updater
            // and the cloud objects it gets are the shared ones.
            activity.setResetController(new ResetAndRestartControllerImpl(activity, cloudAvailabilityProvider.get(),
                    cloudConnectorFactoryProvider.get(), cyclicConfigUpdaterProvider.get(), eventLogProvider.get()));
        }
        if (instance instanceof TrendingActivity) {
            TrendingActivity activity = (TrendingActivity) instance;
            // The presenter gets a new ChangeSetCalculator with its own JavaScript executor and
            // input preparation. deviceProfileDataProvider is not a singleton, so its two get()
            // calls here may give two different objects.
            activity.setTrendingImpl(new TrendingChartPresenter(cyclicConfigUpdaterProvider.get(),
                    new ch.evvarix.nfcapp.model.config.impl.ChangeSetCalculator(deviceProfileDataProvider.get(),
                            new javascript.JavaScriptExecutor(), new javascript.JavaScriptInputMapPreparation()),
                    deviceProfileDataProvider.get(), configurationFactoryProvider.get()));
            activity.setAssistantEventLogEventHandler(eventLogProvider.get());
        }
        if (instance instanceof CalibrationActivity) {
            CalibrationActivity activity = (CalibrationActivity) instance;
            // Calibration wraps the shared cyclic updater and is new for each activity. The
            // activity also gets the shared request factory, event log handler and profile
            // factory.
            CalibrationActivityInjector.injectCalibration(activity, new Calibration(cyclicConfigUpdaterProvider.get()));
            CalibrationActivityInjector.injectCloudRequestFactory(activity, cloudRequestFactoryProvider.get());
            CalibrationActivityInjector.injectAssistantEventLogEventHandler(activity, eventLogProvider.get());
            CalibrationActivityInjector.injectProfileFactory(activity, deviceProfileFactoryProvider.get());
        }
        if (instance instanceof SimpleCommissioningActivity) {
            SimpleCommissioningActivity activity = (SimpleCommissioningActivity) instance;
            // Commissioning, DalroDor and workflow controllers are new for each activity and share
            // the availability monitor, connector factory and cyclic updater.
            activity.setSimpleCommissioningController(new SimpleCommissioningControllerImpl(activity,
                    cloudAvailabilityProvider.get(), cloudConnectorFactoryProvider.get(), cyclicConfigUpdaterProvider.get()));
        }
        if (instance instanceof DalroDorCommissioningActivity) {
            DalroDorCommissioningActivity activity = (DalroDorCommissioningActivity) instance;
            activity.setController(new DalroDorCommissioningPresenter(activity, cloudAvailabilityProvider.get(),
                    cloudConnectorFactoryProvider.get(), eventLogProvider.get(), cyclicConfigUpdaterProvider.get(),
                    deviceProfileFactoryProvider.get()));
        }
        if (instance instanceof ConfigurableWorkflowActivity) {
            ConfigurableWorkflowActivity activity = (ConfigurableWorkflowActivity) instance;
            activity.setConfigurableWorkflowController(new ConfigurableWorkflowController(activity,
                    cloudAvailabilityProvider.get(), cloudConnectorFactoryProvider.get(), cyclicConfigUpdaterProvider.get()));
            activity.setBus(busProvider.get());
        }
        if (instance instanceof SettingsActivity) {
            SettingsActivity activity = (SettingsActivity) instance;
            // Settings gets new Advisor, DebugPermissionChecker and IcpNumberProvider objects. The
            // same ApplicationPreferences goes in both as preferences and as setting handler.
            activity.setAdvisor(new Advisor(application, preferencesProvider.get()));
            activity.setApplicationPreferences(preferencesProvider.get());
            activity.setBluetoothConverterManager(bluetoothConverterManagerProvider.get());
            activity.setClipboard(clipboardManagerProvider.get());
            activity.setDeviceProfileFactory(deviceProfileFactoryProvider.get());
            activity.setDebugPermissionChecker(new DebugPermissionChecker(preferencesProvider.get()));
            activity.setSettingHandler(preferencesProvider.get());
            activity.setIntegratedProfiles(IntegratedProfilesImpl.INSTANCE);
            // A ReportGenerator of its own, not the shared one from reportServiceProvider, built
            // from the same singletons.
            activity.setReportHandler(new ReportGenerator(cloudConnectorFactoryProvider.get(), cloudRequestStoreProvider.get(),
                    cloudReportServiceProvider.get(), busProvider.get(), cloudRequestFactoryProvider.get(),
                    cloudAvailabilityProvider.get(), application, vavapValueMapperProvider.get(), preferencesProvider.get(),
                    cloudRequestEventLoggerProvider.get(), eventLogProvider.get()));
            activity.setCloudLogoutHandler(logoutHandlerProvider.get());
            activity.setPersistenceFacade(cloudRequestStoreProvider.get());
            activity.setCloudConnectorFactory(cloudConnectorFactoryProvider.get());
            activity.setUnitTranslationProvider(unitStringsProvider.get());
            activity.setIcpNumberProvider(new IcpNumberProvider(application));
        }
        if (instance instanceof RequestDebugPermissionsActivity) {
            RequestDebugPermissionsActivityInjector.injectApplicationPreferences(
                    (RequestDebugPermissionsActivity) instance, preferencesProvider.get());
        }
        if (instance instanceof ConfigurationActivity2) {
            ConfigurationActivity2 activity = (ConfigurationActivity2) instance;
            activity.setCloudRequestFactory(cloudRequestFactoryProvider.get());
            activity.setProfileFactory(deviceProfileFactoryProvider.get());
            activity.setPreferences(preferencesProvider.get());
        }
        if (instance instanceof ShowReportsActivity) {
            ShowReportsActivity activity = (ShowReportsActivity) instance;
            // The controller is new for each activity. It shares reportServiceProvider's
            // ReportGenerator with the ZalveNix controller and with the configuration UI's
            // ActionResolver.
            activity.setShowReportController(new ReportLoadController(activity, cloudAvailabilityProvider.get(),
                    cloudConnectorFactoryProvider.get(), reportServiceProvider.get(), eventLogProvider.get()));
            activity.setBus(busProvider.get());
        }
        if (instance instanceof CloudDeviceResetActivity) {
            CloudDeviceResetActivity activity = (CloudDeviceResetActivity) instance;
            activity.setCloudDeviceResetController(new CloudDeviceResetControllerImpl(activity, cloudAvailabilityProvider.get(),
                    cloudConnectorFactoryProvider.get()));
        }
        // MID screens get the logout handler and, as their unit converter, the device profile data
        // this get() returns.
        if (instance instanceof BaseMidActivity) {
            BaseMidActivity activity = (BaseMidActivity) instance;
            activity.setLogoutHandler(logoutHandlerProvider.get());
            activity.setUnitConverter(deviceProfileDataProvider.get());
        }
        if (instance instanceof ZalveNixActivity) {
            ZalveNixActivity activity = (ZalveNixActivity) instance;
            // Each controller gets a new JavaScriptUserMetadata, along with the shared request
            // executor, bus, report generator and event log.
            activity.setMidController(new ZalveNixControllerImpl(activity, cloudAvailabilityProvider.get(),
                    cloudConnectorFactoryProvider.get(), cloudReportServiceProvider.get(), busProvider.get(),
                    reportServiceProvider.get(), new JavaScriptUserMetadata(), eventLogProvider.get()));
        }
        if (instance instanceof QuataDorActivity) {
            QuataDorActivity activity = (QuataDorActivity) instance;
            // The activation presenter gets a read command from configReadCommandProvider and a
            // new main-looper Handler, along with the shared executor, bus and cyclic updater.
            activity.setMidController(new QuataDorPresenter(activity, cloudAvailabilityProvider.get(),
                    cloudConnectorFactoryProvider.get(), cloudReportServiceProvider.get(), busProvider.get(),
                    cyclicConfigUpdaterProvider.get(), configReadCommandProvider.get(), new Handler(Looper.getMainLooper()),
                    new JavaScriptUserMetadata(), eventLogProvider.get()));
        }
        if (instance instanceof DigitalOwnershipWorkflowActivity) {
            DigitalOwnershipWorkflowActivity activity = (DigitalOwnershipWorkflowActivity) instance;
            // The workflow controller, the JavaScriptExecutor and the input preparation are new
            // for each activity. The bus is the shared one.
            activity.setDigitalOwnershipWorkflowController(new DigitalOwnershipWorkflowController(activity,
                    cloudAvailabilityProvider.get(), cloudConnectorFactoryProvider.get(), configReadCommandProvider.get(),
                    eventLogProvider.get()));
            activity.setJavaScriptExecutor(new JavaScriptExecutor());
            activity.setJavaScriptInputMapPreparation(new JavaScriptInputMapPreparation());
            activity.setBus(busProvider.get());
        }
    }

    /** The configuration view of one screen, over its own editing session of the device configuration. */
    private ConfigurationUi newConfigurationUi(android.app.Activity activity) {
        // One executor and one input preparation are shared by this screen's session, its
        // visibility and health checks, and both change set calculators.
        JavaScriptExecutor javaScriptExecutor = new JavaScriptExecutor();
        JavaScriptInputMapPreparation inputs = new JavaScriptInputMapPreparation();
        // The session is a ConfigurationUiModelImpl with its own ChangeSetCalculator. The screen
        // below gets a second calculator built the same way.
        DeviceSession session = new ConfigurationUiModelImpl(application, deviceProfileFactoryProvider.get(),
                new ChangeSetCalculator(deviceProfileDataProvider.get(), javaScriptExecutor, inputs),
                releaseCodeRegistryProvider.get(), new VisibilityInfoImpl(javaScriptExecutor, inputs),
                new HealthStatusInfoImpl(javaScriptExecutor, inputs), javaScriptExecutor, inputs);
        ConfigurationScreenUi ui = new ConfigurationScreenUi(activity, session, new ChangeSetCalculator(deviceProfileDataProvider.get(), javaScriptExecutor, inputs),
                deviceProfileDataProvider.get());
        // Through the Lazy, the ActionResolver gets reportServiceProvider's one ReportGenerator,
        // built at first use if nothing built it earlier.
        ui.setActionResolver(new ActionResolver(DoubleCheck.lazy(reportServiceProvider), deviceProfileFactoryProvider.get()));
        return ui;
    }

    /**
     * These accessors hand the component's singletons to code that is not injected through
     * injectMembers.
     */
    @Override
    public SiteStateHolder provideCurrentProjectHolder() {
        return siteStateHolderProvider.get();
    }

    @Override
    public DeviceMapper provideNodeCursorCache() {
        return deviceMapperProvider.get();
    }

    @Override
    public SiteProjectRepository provideSitePersistence() {
        return siteProjectRepositoryProvider.get();
    }

    @Override
    public CloudReportService getCloudRequestExecutor() {
        return cloudReportServiceProvider.get();
    }

    /** The report functions the report screens and the configuration screen's report actions use. */
    public ReportService reportService() {
        return reportServiceProvider.get();
    }

    @Override
    public void inject(DatabaseKeyProvider databaseKeyProvider) {
        // The key provider's injector gets the event log provider rather than the handler, so the
        // handler is fetched when the injector asks for it.
        new KeyProviderMembersInjector(eventLogProvider).injectMembers(databaseKeyProvider);
    }

    @Override
    public void injectConfigurator(ApplicationConfiguratorImpl configurator) {
        // Every value set here except the key store factory comes from a single() provider. The
        // cloud status scheduler goes in as the maintenance info scheduler.
        configurator.setApplicationPreferences(preferencesProvider.get());
        configurator.setCloudConnectorFactory(cloudConnectorFactoryProvider.get());
        configurator.setNetworkStateListener(cloudAvailabilityProvider.get());
        configurator.setOAuthErrorHandler(authErrorHandlerProvider.get());
        configurator.setBackgroundCloudMaintenanceInfoScheduler(backgroundCloudStatusInfoSchedulerProvider.get());
        configurator.setBackgroundUserSyncScheduler(backgroundUserSyncSchedulerProvider.get());
        configurator.setUserPersistenceFacade(userStoreProvider.get());
        configurator.setEventBus(busProvider.get());
        configurator.setCloudRequestExecutor(cloudReportServiceProvider.get());
        configurator.setKeyStoreFactory(keyStoreFactoryProvider.get());
        configurator.setAssistantEventLogEventHandler(eventLogProvider.get());
    }

    @Override
    public void injectApplication(VavapAssistantApplication application) {
        // The application gets the one DispatchingAndroidInjector. AndroidInjection in any
        // registered class goes through it to injectMembers.
        application.setAndroidInjector(androidInjectorProvider.get());
        // Not a singleton: the configurator comes from ConfiguratorFactory on this get().
        application.setConfigurator(configuratorProvider.get());
    }

    @Override
    public void injectUpdateWatcher(UpdateWatcherService updateWatcher) {
        // The update watcher's injector gets providers, so each object is fetched when the
        // injector asks for it. The timer is the shared daemon one.
        UpdateWatcherServiceMembersInjector.create(setDeviceNameTaskProvider, cloudConnectorFactoryProvider,
                cloudAvailabilityProvider, preferencesProvider, projectSyncManagerProvider, deviceStateUpdaterProvider,
                busProvider, siteProjectRepositoryProvider, timerProvider).injectMembers(updateWatcher);
    }

    private static final class Builder implements VavapApplicationComponent.Builder {
        private Application application;

        @Override
        public Builder application(Application application) {
            // checkNotNull throws a NullPointerException at once for a null application.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public VavapApplicationComponent build() {
            // Throws an IllegalStateException when application() was never called.
            Preconditions.checkBuilderRequirement(application, Application.class);
            // Each build makes a new AppModule and a new set of single() providers, independent of
            // any component built earlier.
            return new DaggerVavapApplicationComponent(new AppModule(), application);
        }
    }
}
