/*
 * Drives a converter firmware update through modal dialogs. showUpdateRequest stores a callback
 * and offers to start the update or open connection settings. Starting reports the selected
 * version to the callback, cancels any unfinished task and submits a new one to the executor. The
 * task calls the blocking updateFirmware and then, unless cancelled or the activity is gone, posts
 * a success dialog or a retry-capable error dialog to the UI thread. stop() cancels the task and
 * dismisses whatever dialog is open.
 */
package ch.evvarix.nfcapp.ui.activities;

import converter.DisplayMode;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ch.evvarix.nfcapp.R;
import ch.ergon.android.util.Logger2.LogTag;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class FirmwareUpdateController {

  /**
   * Receives the converter's selected version just before the update task is submitted.
   */
  interface UpdateCallback {
    public void onVersionSelected(int version);
  }

  private static final LogTag LOG = new LogTag(FirmwareUpdateController.class);

  private final Activity activity;
  private final DisplayMode converter;
  private final ExecutorService executor;
  private AlertDialog dialog;
  private UpdateCallback callback;
  private Future<?> updateFuture;
  /**
   * Flag that will be set to true if the update task was cancelled,
   * so that the result dialog won't be shown.
   */
  AtomicBoolean cancelled = new AtomicBoolean(false);

  public FirmwareUpdateController(Activity activity, DisplayMode converter,
      Executor executor) {
    this.activity = activity;
    this.converter = converter;
    // The constructor accepts any Executor, but anything that is not an ExecutorService throws
    // ClassCastException here; submit and Future cancellation need the service.
    this.executor = (ExecutorService)executor;
  }

  /**
   * Sets the flag before cancel(true) so that a task already inside updateFirmware skips its
   * dialog once it returns; a finished or missing future is left alone.
   */
  private void cancelPendingUpdate() {
    if (updateFuture != null && !updateFuture.isDone()) {
      LOG.debug("Cancelling previous converter software update");
      cancelled.set(true);
      updateFuture.cancel(true);
    }
  }

  private void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    // Cleared even if the dialog was not showing, so showUpdateRequest sees no visible dialog
    // afterwards.
    dialog = null;
  }

  private String getVersionSummary() {
    return String.format("%s/%s/%s", "1.2.2", "2.1.1.0", "1.0.0");
  }

  private void onUpdateSucceeded() {
    showSuccessDialog();
  }

  private void onUpdateFailed() {
    showErrorDialog();
  }

  /**
   * These four handlers match DialogInterface.OnClickListener and ignore both arguments; the
   * request and error dialogs route to the same two actions.
   */
  private void onRequestStartUpdate(DialogInterface dialog, int witch) {
    startUpdate();
  }

  private void onRequestOpenSettings(DialogInterface dialog, int witch) {
    openConnectionSettings();
  }

  private void onErrorStartUpdate(DialogInterface dialog, int witch) {
    startUpdate();
  }

  private void onErrorOpenSettings(DialogInterface dialog, int witch) {
    openConnectionSettings();
  }

  private void runUpdateTask() {
    performUpdate();
  }

  private void openConnectionSettings() {
    activity.startActivity(
        ConnectionSettingsActivity.Companion.createIntent(activity.getApplicationContext()));
  }

  private void performUpdate() {
    // Reset at the start of each run so an earlier cancellation does not suppress this run's
    // result.
    cancelled.set(false);
    // Blocks the executor thread until the converter reports success or failure.
    final boolean updated = converter.updateFirmware();
    if (cancelled.get()) {
      LOG.debug("Converter update was cancelled. Not showing error or success dialog.");
      return;
    }
    LOG.info("Converter software update %s", updated ? "was successful" : "has failed");
    // make sure we don't post a dialog to a no longer existing activity
    if (activity.isFinishing() || activity.isDestroyed()) {
      LOG.info("Not showing dialog because initiating activity is no longer alive.");
      return;
    }
    if (updated) {
      // Dialogs must be built on the UI thread, hence the posting instead of a direct call.
      activity.runOnUiThread(this::onUpdateSucceeded);
    } else {
      activity.runOnUiThread(this::onUpdateFailed);
    }
  }

  private void showErrorDialog() {
    dismissDialog();
    dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.firmware_update_error_title)
            .setMessage(activity
                    .getString(R.string.firmware_update_error_msg, getVersionSummary()))
            .setPositiveButton(R.string.firmware_update_start_update, this::onErrorStartUpdate)
            .setNegativeButton(R.string.connection_settings, this::onErrorOpenSettings)
            .setCancelable(false)
            .create();
    // Together with setCancelable(false) this leaves only the buttons able to close the dialog.
    dialog.setCanceledOnTouchOutside(false);

    dialog.show();
  }

  private void showSuccessDialog() {
    dismissDialog();
    dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.firmware_update_successful_title)
            .setMessage(activity
                    .getString(R.string.firmware_update_successful_msg, getVersionSummary()))
            .setPositiveButton(android.R.string.ok, null)
            .setCancelable(false)
            .create();
    dialog.setCanceledOnTouchOutside(false);

    dialog.show();
  }

  private void startUpdate() {

    int version = converter.getSelectedVersion();

    // callback is set only by showUpdateRequest, so it must have been called first; the error
    // dialog's retry reuses the last callback.
    callback.onVersionSelected(version);
    // Cancelling before submitting keeps at most one tracked task; updateFuture then refers to the
    // newest one.
    cancelPendingUpdate();

    updateFuture = executor.submit(this::runUpdateTask);
  }

  /**
   * Meant for when the hosting activity goes away; the dialog is dismissed on the calling thread.
   */
  public void stop() {
    cancelPendingUpdate();
    dismissDialog();
  }

  public void showUpdateRequest(UpdateCallback callback) {
    // The early return also keeps the previously stored callback.
    if (dialog != null && dialog.isShowing()) {
      LOG.debug("Not showing update request dialog because an update-related dialog is already visible");
      return;
    }

    LOG.debug("Showing update request dialog");

    this.callback = callback;
    dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.firmware_update_required_title)
            .setMessage(R.string.firmware_update_required_msg)
            .setPositiveButton(R.string.firmware_update_start_update, this::onRequestStartUpdate)
            .setNegativeButton(R.string.connection_settings, this::onRequestOpenSettings)
            .setCancelable(false)
            .create();
    dialog.show();
  }
}
