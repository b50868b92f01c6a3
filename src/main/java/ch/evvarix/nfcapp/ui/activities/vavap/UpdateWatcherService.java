/*
 * Keeps a server event stream open while the network is available and turns each incoming message
 * into local model changes and local broadcasts. Messages arrive through
 * StreamListener.onHandshake and are parsed by Jackson into UpdateMessageV1 in handleRawMessage.
 * MessageVisitor then routes each type to a reload task, to a local delete or publish mark, or to
 * a direct device-state update on the SiteProject found in the repository. The active flag,
 * eventSource and streamListener are written only inside methods synchronized on the service,
 * because lifecycle callbacks and the Timer thread both reach them. A closed stream is reopened 3
 * s later unless it was replaced or closeEventStream cleared active, and connectivity events from
 * the Otto bus start or stop the stream.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import broadcast.LocalBroadcaster;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import app.project.update.SetDeviceNameTask;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SseEventListener;
import site.SiteProject;
import app.socket.WebSocket;
import task.TaskCallback;
import task.TaskResult;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.VavapAssistantApplication;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.cloud.ProjectCloudApi;
import ch.evvarix.nfcapp.di.component.VavapApplicationComponent;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.AssignDeviceDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.TriggerUpdateDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.device.update.UnassignDeviceDataV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.MessageVisitorAdapter;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.NotificationBeaconMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.ProjectDraftStateActionV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.ProjectDraftStateMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.ProjectUpdateTriggerActionV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.ProjectUpdatedMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.UpdateMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.cloud.CloudAuthenticationProblemMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.cloud.CloudConnectionProblemMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.AssignDeviceUpdateMessage;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.TriggerUpdateDataMessageV1;
import ch.evvarix.vavap.vavapapi.v1.api.to.sse.device.update.UnassignDeviceUpdateMessage;
import ch.ergon.android.util.Logger2;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class UpdateWatcherService extends Service {

    private static final Logger2.LogTag log = new Logger2.LogTag(UpdateWatcherService.class);

    /**
     * These are the intent actions sent through LocalBroadcaster. A project update carries the
     * project id and trigger action extras, and a device update carries the project id and device
     * id. A structure update carries only the project id, the all-projects reload carries no
     * extras, and the raw debug message carries MESSAGE_RAW_MESSAGE.
     */
    private static final String ACTION_PROJECT_UPDATE_BROADCAST = "UpdateWatcherService.PROJECT_UPDATE_BROADCAST";
    private static final String ACTION_PROJECT_STRUCTURE_UPDATE_BROADCAST = "UpdateWatcherService.PROJECT_STRUCTURE_UPDATE_BROADCAST";
    private static final String ACTION_DEVICE_STATE_UPDATE_BROADCAST = "UpdateWatcherService.DEVICE_UPDATE_BROADCAST";
    private static final String ACTION_ALL_PROJECTS_RELOADED_FROM_SERVER_BROADCAST = "UpdateWatcherService.ALL_PROJECTS_RELOADED_FROM_SERVER_BROADCAST";
    private static final String ACTION_DEBUG_RAW_MESSAGE_BROADCAST = "UpdateWatcherService.DEBUG_RAW_MESSAGE_BROADCAST";
    /**
     * Extra keys. The trigger action is sent as the enum constant's name() string, not as the enum
     * itself.
     */
    private static final String MESSAGE_PROJECT_ID = "UpdateWatcherService.MESSAGE_PROJECT_ID";
    private static final String MESSAGE_DEVICE_ID = "UpdateWatcherService.MESSAGE_DEVICE_ID";
    private static final String MESSAGE_PROJECT_UPDATE_TRIGGER_ACTION = "UpdateWatcherService.MESSAGE_PROJECT_UPDATE_TRIGGER_ACTION";
    private static final String MESSAGE_RAW_MESSAGE = "UpdateWatcherService.MESSAGE_RAW_MESSAGE";

    @Inject SetDeviceNameTask taskRunner;
    @Inject CloudConnectorFactory cloudConnectorFactory;
    @Inject CloudAvailability networkMonitor;
    @Inject ApplicationPreferences preferences;
    @Inject ProjectSyncManager projectStore;
    @Inject DeviceStateUpdater siteStore;
    @Inject Bus eventBus;
    @Inject SiteProjectRepository projectRepository;
    /**
     * Runs the delayed resubscribe tasks. java.util.Timer executes them one after another on its
     * own background thread, which is why the stream methods synchronize.
     */
    @Inject Timer timer;

    /**
     * Obtained lazily on the first broadcast.
     */
    private LocalBroadcaster localBroadcaster;
    /**
     * Holds the current stream. Once set it stays non-null even after close(), so onStartCommand
     * opens a stream only until the first successful subscribe.
     */
    private WebSocket eventSource;
    /**
     * Identifies the listener of the current stream. onClosed compares itself against this field
     * to tell the current stream from a replaced one.
     */
    private StreamListener streamListener;
    private VavapApplicationComponent component;
    /**
     * True between startEventStream and closeEventStream. subscribeToUpdates, and therefore every
     * timed retry, does nothing while it is false.
     */
    private boolean active = false;

    /**
     * Explicit intent with no extras; onStartCommand ignores the intent's contents anyway.
     */
    public static Intent createStartIntent(Activity parent) {
        return new Intent(parent, UpdateWatcherService.class);
    }

    private VavapApplicationComponent getComponent() {
        return component;
    }

    /**
     * valueOf needs the exact constant name. An unknown string throws IllegalArgumentException and
     * null throws NullPointerException, which is why handleTriggerUpdate checks each string for
     * null first.
     */
    private DownloadState parseDownloadState(String downloadState) {
        return DownloadState.valueOf(downloadState);
    }

    private OEMState parseOemState(String oemState) {
        return OEMState.valueOf(oemState);
    }

    private CommissioningState parseCommissioningState(String commissioningState) {
        return CommissioningState.valueOf(commissioningState);
    }

    /**
     * Runs the task for this one project id and broadcasts the project update when the task
     * completes. The TaskResult is not inspected before broadcasting.
     */
    private void reloadProject(final ProjectUpdatedMessageV1 message) {
        taskRunner.execute(Optional.of(message.getProjectId().getProjectid()), new TaskCallback<Void>() {
            @Override public void onStart() {
            }

            @Override public void onComplete(TaskResult<Void> result) {
                broadcastProjectUpdate(message);
            }
        });
    }

    /**
     * The update broadcast goes out only if markProjectDeleted succeeds. A SiteException is logged
     * as a warning, and nothing is broadcast.
     */
    private void deleteProjectLocally(ProjectUpdatedMessageV1 message) {
        try {

            projectStore.markProjectDeleted(message.getProjectId().getProjectid());
            broadcastProjectUpdate(message);

        } catch (SiteException e) {
            final String errMsg = "Received a notification to delete a project but the project could not be deleted locally. Message:" + e.getMessage();
            log.warn(errMsg);
        }
    }

    /**
     * Passes Optional.absent() instead of a project id. Once the task completes, it sends the
     * all-projects broadcast without looking at the result.
     */
    private void reloadAllProjects() {
        taskRunner.execute(Optional.absent(), new TaskCallback<Void>() {
            @Override public void onStart() {
            }

            @Override public void onComplete(TaskResult<Void> result) {
                broadcastAllProjectsReloaded();
            }
        });
    }

    private void broadcastAllProjectsReloaded() {
        broadcast(new Intent(ACTION_ALL_PROJECTS_RELOADED_FROM_SERVER_BROADCAST));
    }

    /**
     * Fetches the LocalBroadcaster on first use; later calls reuse the cached instance.
     */
    private void broadcast(Intent intent) {
        if (localBroadcaster == null) {
            localBroadcaster = LocalBroadcaster.getInstance(this);
        }
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Start-only service: returning null means clients cannot bind to it.
     */
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The order matters. component must be read before injectDependencies uses it, and eventBus is
     * set only by injection, so registering before injecting would hit a null field.
     */
    @Override public void onCreate() {
        component = ((VavapAssistantApplication) getApplicationContext()).getApplicationComponent();
        injectDependencies();
        eventBus.register(this);
        super.onCreate();
    }

    /**
     * Closes the stream first. That also clears active, so any retry already scheduled on the
     * Timer finds active false and does nothing.
     */
    @Override public void onDestroy() {
        closeEventStream();
        eventBus.unregister(this);
    }

    @Subscribe
    public void onEvent(NetworkAvailableEvent event) {
        if (event.isConnected()) {
            reloadAllProjects();
            startEventStream();
        } else {
            closeEventStream();
        }
    }

    /**
     * START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last intent
     * if its process is killed. The stream is opened here only while no stream has been created
     * yet.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (eventSource == null) {
            startEventStream();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * active is set before subscribing, because subscribeToUpdates does nothing while it is false.
     */
    private synchronized void startEventStream() {
        active = true;
        subscribeToUpdates();
    }

    /**
     * active is cleared before close(), so a retry scheduled from onClosed finds it false and does
     * not reopen the stream.
     */
    private synchronized void closeEventStream() {
        active = false;
        if (eventSource != null) {
            eventSource.close();
        }
    }

    /**
     * Opens a new stream only when the network is available and active is set. A fresh
     * StreamListener is stored before the old source is closed, so the old listener's onClosed
     * sees it is no longer current and skips its own retry; only a close of the new stream
     * schedules one. Example: a reconnect while stream A is open creates listener B, closes A (A's
     * onClosed returns early) and then opens the stream that B listens to.
     */
    private synchronized void subscribeToUpdates() {
        if (networkMonitor.isAvailable() && active) {
            streamListener = new StreamListener();
            if (eventSource != null) {
                eventSource.close();
            }
            eventSource = cloudConnectorFactory.create(ProjectCloudApi.class).openEventStream(streamListener);
        }
    }

    /**
     * Uses double dispatch: the message calls back the visit overload for its own type. Types that
     * MessageVisitor does not override fall through to MessageVisitorAdapter.
     */
    void dispatchMessage(UpdateMessageV1 message) {
        message.accept(new MessageVisitor());
    }

    /**
     * The debug broadcast is sent before parsing, so with cloud debug features on, even text that
     * fails to parse reaches listeners.
     */
    private void handleRawMessage(String rawMessage) {
        if (preferences.isCloudDebugFeaturesEnabled()) {
            final Intent intent = new Intent(ACTION_DEBUG_RAW_MESSAGE_BROADCAST);
            intent.putExtra(MESSAGE_RAW_MESSAGE, rawMessage);
            broadcast(intent);
        }

        // A new ObjectMapper is created per message. Jackson's parse errors extend IOException, so
        // text that cannot be mapped to UpdateMessageV1 is logged and dropped. Only IOException is
        // caught; exceptions thrown while dispatching propagate.
        final ObjectMapper mapper = new ObjectMapper();

        try {
            final UpdateMessageV1 message = mapper.readValue(rawMessage, UpdateMessageV1.class);

            dispatchMessage(message);
        } catch (IOException e) {
            log.warn("Received a ServerSentEvent with Unknown message type! RAW Message: " + rawMessage);
        }
    }

    /**
     * Applies a state change to one device of a locally stored project. Nothing happens if the
     * project is not in the repository or if its site model has no device with updateData.getId().
     * Each of the three states is set only when its string is non-null, while the update timestamp
     * is always written, followed by a device broadcast.
     */
    void handleTriggerUpdate(TriggerUpdateDataMessageV1 message) {
        Optional<SiteProject> project = projectRepository.findProject(message.getProjectId().getProjectid());
        if (project.isPresent()) {
            SiteProject currentProject = project.get();
            TriggerUpdateDataV1 updateData = message.getUpdateData();
            Device currentDevice = currentProject.getSiteModel().getDeviceWithId(updateData.getId());

            if (currentDevice != null) {

                if (updateData.getCommissioningState() != null) {
                    final CommissioningState commissioningState = parseCommissioningState(updateData.getCommissioningState());
                    currentProject.setCommissioningState(currentDevice, commissioningState);
                }
                if (updateData.getOemState() != null) {
                    currentProject.setOemState(currentDevice, parseOemState(updateData.getOemState()));
                }

                if (updateData.getDownloadState() != null) {
                    currentProject.setDownloadState(currentDevice, parseDownloadState(updateData.getDownloadState()));
                }

                currentProject.setUpdateTimestamp(currentDevice, updateData.getTimestamp());
                broadcastDeviceUpdate(currentDevice, currentProject);
            }
        }
    }

    /**
     * Writes the assignment onto the device: the ccDevice id, the serial, and the same message
     * timestamp for both last update and update timestamp. Unknown projects or devices are ignored
     * without a broadcast.
     */
    private void handleAssignDevice(AssignDeviceUpdateMessage message) {
        Optional<SiteProject> project = projectRepository.findProject(message.getProjectId().getProjectid());
        if (project.isPresent()) {
            SiteProject currentProject = project.get();
            AssignDeviceDataV1 updateData = message.getAssignDeviceData();
            Device currentDevice = currentProject.getSiteModel().getDeviceWithId(updateData.getSiteDeviceId());

            if (currentDevice != null) {
                currentProject.setLastUpdate(currentDevice, updateData.getTimestamp());
                currentProject.setCcDeviceId(currentDevice, updateData.getCcDeviceId());
                currentProject.setSerial(currentDevice, updateData.getSerial());
                currentProject.setUpdateTimestamp(currentDevice, updateData.getTimestamp());
                broadcastDeviceUpdate(currentDevice, currentProject);
            }
        }
    }

    /**
     * Mirrors handleAssignDevice but clears the ccDevice id and serial to null. It still stamps
     * both timestamps from the message.
     */
    private void handleUnassignDevice(UnassignDeviceUpdateMessage message) {
        Optional<SiteProject> project = projectRepository.findProject(message.getProjectId().getProjectid());
        if (project.isPresent()) {
            SiteProject currentProject = project.get();
            UnassignDeviceDataV1 updateData = message.getUnassignDeviceData();
            Device currentDevice = currentProject.getSiteModel().getDeviceWithId(updateData.getSiteDeviceId());

            if (currentDevice != null) {
                currentProject.setLastUpdate(currentDevice, updateData.getTimestamp());
                currentProject.setCcDeviceId(currentDevice, null);
                currentProject.setSerial(currentDevice, null);
                currentProject.setUpdateTimestamp(currentDevice, updateData.getTimestamp());

                broadcastDeviceUpdate(currentDevice, currentProject);
            }
        }
    }

    /**
     * Used both after a reload task completes and after a local delete, so receivers read the
     * action extra to tell the two apart.
     */
    private void broadcastProjectUpdate(ProjectUpdatedMessageV1 message) {
        Intent intent = new Intent(ACTION_PROJECT_UPDATE_BROADCAST);
        intent.putExtra(MESSAGE_PROJECT_ID, message.getProjectId().getProjectid());
        intent.putExtra(MESSAGE_PROJECT_UPDATE_TRIGGER_ACTION, message.getAction().name());
        broadcast(intent);
    }

    /**
     * The project id comes from the SiteProject, not from the message.
     */
    private void broadcastDeviceUpdate(Device device, SiteProject project) {
        Intent intent = new Intent(ACTION_DEVICE_STATE_UPDATE_BROADCAST);
        intent.putExtra(MESSAGE_DEVICE_ID, device.getId());
        intent.putExtra(MESSAGE_PROJECT_ID, project.getProjectId());
        broadcast(intent);
    }

    /**
     * Must run after component is assigned in onCreate, because getComponent only returns that
     * field.
     */
    public void injectDependencies() {
        getComponent().injectUpdateWatcher(this);
    }

    private class MessageVisitor extends MessageVisitorAdapter {

        /**
         * Beacons are only logged and change no state.
         */
        @Override public void visit(NotificationBeaconMessageV1 message) {
            log.debug("NotificationBeaconMessageV1 received Nr. " + message.getBeaconNumber());
        }

        @Override public void visit(ProjectUpdatedMessageV1 message) {
            final String projectId = message.getProjectId().getProjectid();
            log.debug("ProjectUpdatedMessageV1 received ProjectId: " + projectId + " Action: " + message.getAction().name());

            // DELETE removes the project locally. Every other action runs the reload task, without
            // first checking whether the project is stored.
            if (ProjectUpdateTriggerActionV1.DELETE.equals(message.getAction())) {
                deleteProjectLocally(message);
            } else {
                reloadProject(message);
            }
        }

        @Override public void visit(TriggerUpdateDataMessageV1 message) {
            String projectId = message.getProjectId().getProjectid();
            String deviceId = message.getUpdateData().getDevice();
            String nodeId = message.getUpdateData().getId();
            log.debug("TriggerUpdateDataMessageV1 received for project %s device %s for node with id %s", projectId, deviceId, nodeId);
            handleTriggerUpdate(message);
        }

        @Override public void visit(ProjectDraftStateMessageV1 message) {
            log.debug("ProjectDraftStateMessageV1 received for project %s witch action %s", message.getProjectId().getProjectid(), message.getAction());

            // Only PUBLISH is handled; any other draft action returns right after logging.
            if (!ProjectDraftStateActionV1.PUBLISH.equals(message.getAction())) {
                return;
            }

            final String projectId = message.getProjectId().getProjectid();

            Optional<SiteProject> existingProject = projectRepository.findProject(projectId);

            // A publish for a project that is not stored locally is skipped. The log text expects
            // a later UPDATE message to fetch it.
            if (!existingProject.isPresent()) {
                log.debug("Ignoring publish message for non-existing project. New project will be downloaded upon subsequent UPDATE message.");
                return;
            }

            try {
                // The structure broadcast is sent only if markProjectUpdated does not throw. On
                // SiteException it is only logged.
                projectStore.markProjectUpdated(projectId);
                Intent intent = new Intent(ACTION_PROJECT_STRUCTURE_UPDATE_BROADCAST);
                intent.putExtra(MESSAGE_PROJECT_ID, projectId);
                broadcast(intent);
            } catch (SiteException e) {
                log.info("Received a publish draft notification for project with id %s but the project was not found in the locally.", projectId);
            }
        }

        @Override public void visit(AssignDeviceUpdateMessage message) {
            log.info("AssignDeviceUpdateMessage received for project %s device %s ccDevice %s serial %s", message.getProjectId().getProjectid(), message.getAssignDeviceData()
                    .getSiteDeviceId(), message.getAssignDeviceData().getCcDeviceId(), message.getAssignDeviceData().getSerial());
            handleAssignDevice(message);
        }

        @Override public void visit(UnassignDeviceUpdateMessage message) {
            log.info("UnassignDeviceUpdateMessage received for project %s device %s", message.getProjectId().getProjectid(), message.getUnassignDeviceData().getSiteDeviceId());
            handleUnassignDevice(message);
        }

        /**
         * An authentication failure stops the stream and clears active, so no timed retry reopens
         * it. Since eventSource stays set, only a later connected NetworkAvailableEvent restarts
         * it.
         */
        @Override public void visit(CloudAuthenticationProblemMessageV1 message) {
            log.info("Authentication against core cloud while register for updates has failed. Message %s", message.getErrorMessage());
            UpdateWatcherService.this.closeEventStream();
        }

        /**
         * Connection problems are only logged; the stream stays open and active is unchanged.
         */
        @Override public void visit(CloudConnectionProblemMessageV1 message) {
            log.info("CloudConnectionProblemMessageV1 received. Message %s ", message.getErrorMessage());
        }
    }

    /**
     * Holds the callbacks for one stream. Each subscribe creates a new instance, so onClosed can
     * tell whether its stream is still the current one.
     */
    private class StreamListener extends SseEventListener {

        @Override public okhttp3.Request onRequest(WebSocket webSocket, okhttp3.Request socketRequest) {
            // Close the stream; no request is handed back
            webSocket.close();
            return null;
        }

        @Override public void onMessage(WebSocket webSocket, String text) {
            // Heart beat SSE comment ping
            log.debug("HeartBeat SSE Comment received");
        }

        /**
         * Event payloads arrive here and go to handleRawMessage, whereas text in onMessage is
         * treated as a heartbeat and only logged.
         */
        @Override public void onHandshake(WebSocket webSocket, String id, String type, String message) {
            UpdateWatcherService.this.handleRawMessage(message);
        }

        /**
         * Every close of the current stream schedules a resubscribe 3000 ms later on the injected
         * Timer. While the service is active and online, this retries every 3 s.
         */
        @Override public void onClosed(WebSocket webSocket) {
            super.onClosed(webSocket);
            synchronized (UpdateWatcherService.this) {
                // Reading streamListener under the service lock pairs with the write in
                // subscribeToUpdates. A listener whose stream was replaced returns here, so
                // replacing a stream never schedules a second retry.
                if (this != streamListener) {
                    return;
                }
            }
            TimerTask task = new TimerTask() {
                @Override public void run() {
                    UpdateWatcherService.this.subscribeToUpdates();
                }
            };
            // The retry goes back through subscribeToUpdates, so it reopens the stream only if
            // active is still true and the network is available. Otherwise it does nothing, and
            // since no new stream closes, no further retry follows.
            timer.schedule(task, 3000);
        }
    }
}
