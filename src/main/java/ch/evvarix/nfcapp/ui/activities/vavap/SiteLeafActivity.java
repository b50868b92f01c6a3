/*
 * Shows the state of one device in a site project and lets the user change its commissioning
 * state. onCreate reads the current project from the injected state holder and the device from the
 * mapper, and finishes if either is missing; otherwise it binds the views and registers two local
 * broadcast receivers, which onDestroy or refresh remove. A spinner change builds a new cloud
 * request by copying a cached one for the same project and device, and posts it; with nothing
 * cached it asks for a rescan and opens the transmit screen. onResume repaints the date, icons and
 * spinner, starts a GPS scan and shows the project-update dialog when updates are pending.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import app.project.update.CommissioningStateAdapter;
import app.project.update.NodeTypeNames;
import app.project.update.ProfileCacheLoader;
import app.project.update.Refreshable;
import site.SiteProject;
import app.projectsync.ConfigCache;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.GpsLocationProvider;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SiteStateHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest;
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.ui.activities.ScanActivity;
import ch.evvarix.nfcapp.ui.activities.TransmitActivity;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

import com.google.common.collect.ImmutableList;

import dagger.android.AndroidInjection;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class SiteLeafActivity extends BaseVavapActivity implements Refreshable {

    private SiteProject siteController;
    /**
     * Every commissioning state in enum declaration order, so an index in this list is a spinner
     * position and indexOf maps a stored state to its position.
     */
    List<CommissioningState> commissioningStates;
    private Device device;
    /**
     * Set true at the end of onResume and false in onPause; the project receiver reads it so the
     * update dialog only opens while the activity is in the foreground.
     */
    private boolean isResumed;

    @Inject
    SiteStateHolder siteLoader;
    @Inject
    ProfileCacheLoader serviceHelper;
    @Inject
    DeviceMapper deviceLoader;
    @Inject
    ConfigCache cloudLookup;
    @Inject
    DeviceStateUpdater stateStore;
    @Inject
    CloudRequestBuilder cloudRequestBuilder;
    @Inject
    GpsLocationProvider cacheRefresher;
    @Inject
    ProjectSyncManager pendingChecker;
    @Inject
    AssistantEventLogEventHandler eventLogHandler;


    /**
     * Repaints every device widget when a device-update broadcast names this activity's device;
     * broadcasts for other devices, or with no id extra, are ignored.
     */
    private final BroadcastReceiver _deviceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String deviceId = intent.getStringExtra("UpdateWatcherService.MESSAGE_DEVICE_ID");
            if (device.getId().equals(deviceId)) {
                refreshAll();
            }
        }
    };

    /**
     * Opens the update dialog only while resumed and only for broadcasts naming this project;
     * updates that arrive while paused are picked up by the check in onResume.
     */
    private final BroadcastReceiver _projectUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String projectId = intent.getStringExtra("UpdateWatcherService.MESSAGE_PROJECT_ID");
            if (isResumed && siteController.getProjectId().equals(projectId)) {
                showPendingDialog();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection runs first so that siteLoader and deviceLoader are set before they are read
        // below.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_site_leaf);
        commissioningStates = Arrays.asList(CommissioningState.values());

        siteController = siteLoader.getState();
        device = deviceLoader.getDevice(siteController);

        // A missing project or device closes the screen before any view is bound, so later code
        // can assume both are non-null.
        if (siteController == null || device == null) {
            finish();
        } else {
            bindViews();
            registerReceivers();
        }
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed before the base teardown so no broadcast reaches a destroyed
        // activity.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onEvent(final NetworkAvailableEvent event) {
        // Otto only finds @Subscribe methods declared on the registered class, so the annotation
        // is repeated here and the work is left to the base class.
        super.onEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateContactDate also repaints the OEM and download icons, so this one call refreshes
        // all three.
        updateContactDate();
        updateSpinnerSelection();
        cacheRefresher.startGpsScan(getApplicationContext());
        // The flag is set before the pending check, so a broadcast arriving from here on can also
        // open the dialog.
        isResumed = true;
        showPendingDialogIfNeeded();
    }


    /**
     * Catches updates that were flagged while this screen was paused or not yet created.
     */
    private void showPendingDialogIfNeeded() {
        if (pendingChecker.isProjectUpdated(siteController.getProjectId())) {
            showPendingDialog();
        }
    }

    /**
     * OK maps to the ok color, ERROR to the error color and PENDING to the pending color; any
     * other value throws IllegalStateException, and a null state throws NullPointerException at
     * the switch.
     */
    private int getDownloadStateColor(DownloadState state) {
        switch (state) {
            case OK:
                return R.color.vavap_ok;
            case ERROR:
                return R.color.vavap_error;
            case PENDING:
                return R.color.vavap_pending;
            default:
                throw new IllegalStateException("Unknown state: " + state);
        }
    }

    /**
     * Same color scheme as the download state, with NOK shown as error and UNKNOWN as pending.
     */
    private int getOemStateColor(OEMState state) {
        switch (state) {
            case OK:
                return R.color.vavap_ok;
            case NOK:
                return R.color.vavap_error;
            case UNKNOWN:
                return R.color.vavap_pending;
            default:
                throw new IllegalStateException("Unknown state: " + state);
        }
    }

    /**
     * With a null state no keyNewState extra is added; otherwise the state is passed as its
     * ordinal, e.g. the first enum constant travels as 0, so the receiving screen must read it
     * back against the same enum order.
     */
    private void launchStateActivity(final CommissioningState newState) {
        Intent intent = ScanActivity.createIntent();

        if (newState != null) {
            intent.putExtra("keyNewState", newState.ordinal());
        }

        startActivity(intent);
    }

    /**
     * Opens the transmit screen in assign-device mode; used by the write button and as the
     * fallback when no cached request exists.
     */
    private void launchAssignDevice() {
        Intent intent = TransmitActivity.createIntent();
        intent.putExtra("keyAssignDevice", true);
        startActivity(intent);
    }

    /**
     * Icons follow the same split as the colors: checkmark for OK, exclamation mark for ERROR,
     * question mark for PENDING.
     */
    private int getDownloadStateIcon(DownloadState state) {
        switch (state) {
            case OK:
                return R.drawable.ic_checkmark;
            case ERROR:
                return R.drawable.ic_exclamationmark;
            case PENDING:
                return R.drawable.ic_questionmark;
            default:
                throw new IllegalStateException("Unknown state: " + state);
        }
    }

    /**
     * OK gets the checkmark, NOK the exclamation mark and UNKNOWN the question mark; other values
     * throw.
     */
    private int getOemStateIcon(OEMState state) {
        switch (state) {
            case OK:
                return R.drawable.ic_checkmark;
            case NOK:
                return R.drawable.ic_exclamationmark;
            case UNKNOWN:
                return R.drawable.ic_questionmark;
            default:
                throw new IllegalStateException("Unknown state: " + state);
        }
    }

    private void bindViews() {
        final TextView nodeTypeView = findViewById(R.id.header_title);
        final TextView nodeNameView = findViewById(R.id.header_subtitle);
        // The header shows the generic box label from NodeTypeNames and the device's name as
        // subtitle.
        nodeTypeView.setText(NodeTypeNames.getBoxLabel(getApplicationContext()));
        nodeNameView.setText(device.getName());

        final Button writeConfigurationButton = findViewById(R.id.button_write_configuration);

        writeConfigurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAssignDevice();
            }
        });

        final Button checkConfigurationButton = findViewById(R.id.button_check_configuration);

        checkConfigurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the start of a check-configuration event with the current time, then opens
                // the scan screen without a target state.
                eventLogHandler.onStart(null, new Date(), AssistantEventLogEntry.EventId.CHECK_CONFIGURATION_IN_PROJECT);
                launchStateActivity(null);
            }
        });


        final TextView configurationTitleView = findViewById(R.id.site_leaf_configurationtitle);

        configurationTitleView.setText(R.string.configuration_state_title);

        final Spinner stateSpinner = findViewById(R.id.state_spinner);

        stateSpinner.setAdapter(new CommissioningStateAdapter(this, commissioningStates));
        // The spinner starts on the stored state; the listener compares against that same state,
        // so a callback for the initial selection sends no request.
        stateSpinner.setSelection(commissioningStates.indexOf(siteController.getCommissioningState(device)));
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Shows the right_pic image inside the spinner's view when the layout contains
                // one.
                final ImageView pen = parent.findViewById(R.id.right_pic);
                if (pen != null) {
                    pen.setVisibility(View.VISIBLE);
                }

                final CommissioningState _assignedState = siteController.getCommissioningState(device);

                // Only send a request when the selection differs from the stored state
                if (!parent.getItemAtPosition(position).equals(_assignedState)) {

                    // The cached request for this project and device serves as the template for
                    // the new one. The steps are: store the chosen state, copy the request with
                    // that state, record its timestamp as the device's last contact date, post it,
                    // then repaint the date and icons.
                    final DeviceCloudRequest cachedRequest = cloudLookup.get(siteController.getProjectId(), device.getId());
                    if (cachedRequest != null) {
                        stateStore.setCommissioningState((CommissioningState) parent.getItemAtPosition(position));
                        final CloudRequest cloudRequest = cloudRequestBuilder.createRequestFromCopy(cachedRequest, (CommissioningState) parent.getItemAtPosition(position));
                        siteController.setLastContactDate(device, cloudRequest.getTimestamp());
                        postCloudRequest(cloudRequest);
                        updateContactDate();
                    } else {
                        // Without a cached request no state is stored or sent; the user is told to
                        // rescan and taken to the assign-device screen.
                        Toast.makeText(getApplicationContext(), R.string.rescan_device, Toast.LENGTH_LONG).show();
                        launchAssignDevice();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fills in the date and both state icons once the views are bound.
        updateContactDate();
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                _deviceUpdateReceiver, new IntentFilter("UpdateWatcherService.DEVICE_UPDATE_BROADCAST"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                _projectUpdateReceiver, new IntentFilter("UpdateWatcherService.PROJECT_STRUCTURE_UPDATE_BROADCAST"));
    }

    /**
     * Called from the device receiver; repaints icons, spinner and date from the project's current
     * data.
     */
    private void refreshAll() {
        updateOemState();
        updateDownloadState();
        updateSpinnerSelection();
        updateContactDate();
    }

    /**
     * The dialog gets a one-element list with this project's id and this activity as the
     * Refreshable to call back.
     */
    private void showPendingDialog() {
        UpdateProjectsDialogFragment.newInstance(
                ImmutableList.of(siteController.getProjectId()), this).show(getSupportFragmentManager(), "dialog");
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_deviceUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_projectUpdateReceiver);
    }

    private void updateDownloadState() {
        final DownloadState _downloadState = siteController.getDownloadState(device);
        final ImageView downloadStatePic = findViewById(R.id.download_state_pic);
        downloadStatePic.setImageResource(getDownloadStateIcon(_downloadState));
        downloadStatePic.setColorFilter(ContextCompat.getColor(this, getDownloadStateColor(_downloadState)));
    }

    /**
     * Formats the last contact date with the default locale's SHORT date and time styles, or shows
     * "-" when there is none, then repaints both state icons.
     */
    private void updateContactDate() {
        TextView lastContactDateView = findViewById(R.id.last_contact_date);
        if (siteController.getLastContactDate(device) != null) {
            lastContactDateView.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(siteController.getLastContactDate(device)));
        } else {
            lastContactDateView.setText("-");
        }
        updateOemState();
        updateDownloadState();
    }

    private void updateOemState() {
        final OEMState _oemState = siteController.getOemState(device);
        final ImageView oemStatePic = findViewById(R.id.oem_state_pic);
        oemStatePic.setImageResource(getOemStateIcon(_oemState));
        oemStatePic.setColorFilter(ContextCompat.getColor(this, getOemStateColor(_oemState)));
    }

    /**
     * Setting the selection can fire the spinner listener; because it matches the stored state, no
     * request is sent.
     */
    private void updateSpinnerSelection() {
        final Spinner stateSpinner = findViewById(R.id.state_spinner);
        stateSpinner.setSelection(commissioningStates.indexOf(siteController.getCommissioningState(device)));
    }

    /**
     * Restarts at the project list in a cleared task, and unregisters the receivers at once so
     * broadcasts stop reaching this screen before it is destroyed.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent(this, SiteProjectsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        unregisterReceivers();
    }
}
