/*
 * Scan screen that, once a device is read, vibrates, issues a commissioning request to the cloud
 * and then routes on. Without project context it opens the configuration screen directly.
 * Otherwise it validates the device profile against the current site project and compares the
 * scanned serial number with the selected device's assignment. A match opens configuration, and
 * any other result opens an assignment mismatch screen. Errors are mapped onto inherited error
 * states that share one list of retry actions.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.device.session.VibrationTask;
import app.project.update.NodeTypeNames;
import app.projectsync.ConfigCache;
import app.projectsync.DeviceMapper;
import app.projectsync.DeviceStateUpdater;
import app.projectsync.SiteStateHolder;

import configuration.DeviceConfiguration2;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.CloudAction;
import ch.evvarix.nfcapp.cloud.CloudNamedEntity;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest;
import ch.evvarix.nfcapp.cloud.impl.ProfileConfigurationValidator;
import ch.evvarix.nfcapp.ui.activities.vavap.AssignmentMismatchActivity;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;

import ch.ergon.android.util.Logger2;

import site.SiteProject;

import java.util.List;

public class VavapScanActivity extends ScanActivity {
    private static final Logger2.LogTag LOG = new Logger2.LogTag(VavapScanActivity.class);

    /**
     * Package-visible so VavapScanActivityInjector can assign them directly.
     */
    CloudRequestBuilder commissioningService;
    DeviceStateUpdater commissioningController;
    ConfigCache cloudRequestSender;
    DeviceMapper assignmentResolver;
    SiteStateHolder deviceSessionProvider;

    /**
     * Set from the keyNoProjectContext intent extra in onCreate, and false when the extra is
     * absent; it switches both the commissioning request and the routing after a scan.
     */
    private boolean noProjectContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One list of retry actions is shared by all six error states set up below.
        List<ActionListItem> buttons = createRetryButtons();
        getStateUi().getStateDefinition(WriteState.ERROR_TRY_AGAIN).setActions(buttons);
        getStateUi().getStateDefinition(WriteState.ERROR_POWER_ON).setActions(buttons);
        getStateUi().getStateDefinition(WriteState.ERROR_WRONG_TYPE).setActions(buttons);
        getStateUi().getStateDefinition(WriteState.ERROR_WRITE_FAILED).setActions(buttons);
        getStateUi().getStateDefinition(WriteState.ERROR_WRONG_DEVICE).setActions(buttons);

        // ERROR_OTHER gets the incompatible-profile dialog here, then the same retry actions on
        // the next line.
        getStateUi().defineState(WriteState.ERROR_OTHER, buildIncompatibleProfileDialog());
        getStateUi().getStateDefinition(WriteState.ERROR_OTHER).setActions(buttons);

        noProjectContext = getIntent().getBooleanExtra("keyNoProjectContext", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When power saving is active, resuming resets the screen to READY.
        if(isPowerSavingActive()) {
            setConverterState(WriteState.READY);
        }
    }

    protected boolean isHeaderVisible() {
        return false;
    }

    private MessageDialogController.StateDefinition buildIncompatibleProfileDialog() {
        // The message args start as a single "?"; showErrorMessage later replaces them with the
        // name of a CloudNamedEntity error.
        return new NfcConverterActivity.ErrorStateBuilder().setTitleResources(R.string.incompatible_profile_on_device_title, R.string.empty).setMessage(R.string.incompatible_profile_on_device_message).setMessageArgs(new String[]{"?"}).build();
    }

    @Override
    protected void onScanSucceeded(DeviceConfiguration2 config) {
        // Results that arrive while the activity is not resumed are dropped.
        if(isResumed()) {
            try {
                vibrateCommand.vibrate(VibrationTask.doublePulsePattern());
                // The commissioning request is issued before validation and routing, so it goes
                // out even when the scan then leads to a mismatch screen.
                startCommissioning(config);
                if(noProjectContext) {
                    Intent intent = createConfigurationIntent(config);
                    startActivity(intent);
                    finish();
                } else {
                    SiteProject project = deviceSessionProvider.getState();
                    ProfileConfigurationValidator profileValidation = new ProfileConfigurationValidator(config);
                    profileValidation.validate(project.getProfileId());

                    String selectedDeviceId = assignmentResolver.getDevice(project).getId();
                    // Pairs the project's selected device id with the scanned serial number to
                    // choose one of the three routes below.
                    DeviceAssignment deviceAssignment = new DeviceAssignment(project, selectedDeviceId, config.getDeviceInfo().getSerialNumber());

                    // No assigned device gives the unknown-assignment message; a non-matching id
                    // gives the mismatch message formatted with getLocationPath; only a match
                    // opens configuration.
                    if(!deviceAssignment.hasDevice()) {
                        String mismatchMessage = getString(R.string.assignmentUnknwonMessage);
                        startAssignmentMismatchActivity(project, config, mismatchMessage);
                    } else if(!deviceAssignment.matchesDeviceId()) {
                        Object[] formatArgs = {deviceAssignment.getLocationPath()};
                        String mismatchMessage = String.format(getString(R.string.assignmentMismatchMessage), formatArgs);
                        startAssignmentMismatchActivity(project, config, mismatchMessage);
                    } else {
                        Intent intent = createConfigurationIntent(config);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch(Exception e) {
                // Any exception from commissioning, validation or routing ends up here instead of
                // navigating.
                handleError(e);
            }
        }
    }

    @Override
    protected void onScanFailed(Exception e, ActivityCapabilities state) {
        // Sent through handleError so that scan failures and failures in onScanSucceeded share one
        // mapping.
        handleError(e);
    }

    private void handleError(Exception e) {
        if(isResumed()) {
            // A CloudNamedEntity error puts its name into the ERROR_OTHER message and shows that
            // state; any other exception passes null as the state to the superclass.
            if(e instanceof CloudNamedEntity) {
                showErrorMessage(((CloudNamedEntity) e).getName());
                // Calls super rather than this, so it does not loop back into this class's
                // onScanFailed.
                super.onScanFailed(e, WriteState.ERROR_OTHER);
            } else {
                super.onScanFailed(e, null);
            }
        }
    }

    private void showErrorMessage(String errorMessage) {
        getStateUi().getStateDefinition(WriteState.ERROR_OTHER).setArgs(errorMessage);
    }

    private void startCommissioning(DeviceConfiguration2 config) {
        DeviceCloudRequest deviceCloudRequest;
        // Without project context only a check request is built; it is posted but not put into the
        // cache.
        if(noProjectContext) {
            deviceCloudRequest = commissioningService.createCheckRequest(config);
        } else {
            if(getIntent().hasExtra("keyNewState")) {
                // The extra holds an enum ordinal that is mapped back through values(); an ordinal
                // outside the enum throws ArrayIndexOutOfBoundsException, which reaches
                // handleError through onScanSucceeded.
                int newState = getIntent().getIntExtra("keyNewState", CommissioningState.PENDING.ordinal());
                CommissioningState commissioningState = CommissioningState.values()[newState];

                // The chosen state is stored on the controller before the request that carries it
                // is built and cached.
                commissioningController.setCommissioningState(commissioningState);
                deviceCloudRequest = commissioningService.createRequestWithStates(config, commissioningState, null, CloudAction.SEND_CHECK);
                sendCloudRequest(deviceCloudRequest);
            } else {
                deviceCloudRequest = commissioningService.createRequest(config, CloudAction.SEND_CHECK);
                sendCloudRequest(deviceCloudRequest);
            }
        }
        // Every branch assigns the request, and it is posted in all three cases.
        postCloudRequest(deviceCloudRequest);
    }

    private void sendCloudRequest(DeviceCloudRequest deviceCloudRequest) {
        cloudRequestSender.put(deviceCloudRequest);
    }

    @Override
    protected void onDebugMenuPrepared(Menu menu) {
        removeDebugMenu(menu);
        super.onDebugMenuPrepared(menu);
    }

    private void startAssignmentMismatchActivity(SiteProject project, DeviceConfiguration2 config, String message) {
        Intent intent = new Intent(this, AssignmentMismatchActivity.class);
        // The header shows the box label and the selected device's name; the scanned configuration
        // travels as a parcelable under "data".
        intent.putExtra("keyHeaderTitle", NodeTypeNames.getBoxLabel(getApplicationContext()));
        intent.putExtra("keyHeaderSubTitle", assignmentResolver.getDevice(project).getName());
        intent.putExtra("keyMessageText", message);
        String question = getString(R.string.assignmentMismatchQuestion);
        intent.putExtra("keyMessageQuestion", question);
        intent.putExtra("data", config.toParcelable());
        startActivity(intent);
        // Finishing keeps this scan screen off the back stack behind the mismatch screen.
        finish();
    }
}
