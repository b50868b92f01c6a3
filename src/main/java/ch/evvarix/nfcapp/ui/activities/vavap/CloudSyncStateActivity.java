/*
 * Shows the device cloud requests stored for the current user. Each refresh reloads all requests
 * and derives a filtered view of those that match the request type's success filter. The subtitle
 * counts, the row colours and the enabled state of the two buttons all come from these two
 * collections. Cancel deletes the matching requests from the store; retry posts a
 * reload-from-database status on the event bus and asks the report service to send persisted
 * requests. The screen refreshes on resume and on bus events, always on the UI thread.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.CloudAvailability;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.cloud.CloudRequestType;
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest;
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.persistence.CloudRequestStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.evvarix.nfcapp.ui.activities.ActivityStatus;
import ch.ergon.android.util.Logger2.LogTag;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;

import dagger.android.AndroidInjection;

import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

import site.SiteProject;

import sync.SyncEventType;

public class CloudSyncStateActivity extends BaseVavapActivity implements AdapterView.OnItemClickListener {

  private static final LogTag LOG = new LogTag(CloudSyncStateActivity.class);

    @Inject
    CloudRequestStore eventStore;
    @Inject
    CloudRequestType filterProvider;
  @Inject
  CloudConnectorFactory cloudConnectorFactory;
  @Inject
  CloudAvailability connectionState;
  @Inject
  SiteProjectRepository projectRepository;
  @Inject
  CloudReportService syncManager;

  /**
   * All requests of the current user; the adapter shows every one of them.
   */
  private List<DeviceCloudRequest> items;
  /**
   * A lazy Guava view over items: size, contains and iteration each reapply the filter, so it must
   * be rebuilt whenever items is replaced.
   */
  private FluentIterable<DeviceCloudRequest> filteredItems;

  private ListView listView;
  private EventAdapter adapter;
  private Button cancelButton;
  private Button retryButton;

  /**
   * Deletes every request that matches the success filter from the store, then asks for a reload.
   */
  private void cancelPendingUploads() {
    // Deletes in the store only; the in-memory lists are refreshed later by the reload the method
    // then requests.
    for (DeviceCloudRequest request : this.filteredItems) {
            this.eventStore.deleteRequest(request);
    }
    requestReload();
  }

  /**
   * Returns the name of the device with this id in the project found by product number, or an
   * empty string when no project matches.
   */
  private String getProjectNameFor(String productNumber, String nodeId) {
    Optional<SiteProject> siteProject = projectRepository.findProject(productNumber);
    if (siteProject.isPresent()) {
      return siteProject.get().getDevice(nodeId).getName();
    } else {
      LOG.debug("could not find project %s", productNumber);
    }
    return "";
  }

  private View inflateListItem(ViewGroup parent) {
    return getLayoutInflater().inflate(R.layout.list_item_cloud_sync_event, parent, false);
  }

  private void initViews() {
    // Must come before updateSubtitle, which reads both collections; button states are first set
    // in onResume through refreshUi.
    loadItems();
    ((TextView) findViewById(R.id.header_title)).setText(R.string.sync_state_title);

    updateSubtitle();

    this.listView = (ListView) findViewById(R.id.cloud_sync_state_list_view);
    this.listView.setOnItemClickListener(this);
        this.adapter = new EventAdapter();
    this.listView.setAdapter(this.adapter);

    this.cancelButton = (Button) findViewById(R.id.cloud_button_cancel_upload);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
                CloudSyncStateActivity.this.cancelPendingUploads();
      }
    });

    this.retryButton = (Button) findViewById(R.id.cloud_button_retry_upload);
        this.retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
                CloudSyncStateActivity.this.requestReload();
      }
    });
  }

  /**
   * Any ActivityStatus delivered here triggers a refresh, including the reload status that
   * requestReload posts.
   */
  @Subscribe
  public void onEvent(ActivityStatus status) {
    scheduleRefresh();
  }

  @Override
  @Subscribe
  public void onEvent(NetworkAvailableEvent event) {
    // The base class handles the network event first.
    super.onEvent(event);
    scheduleRefresh();
  }

  private void refreshUi() {
    loadItems();
        this.adapter.notifyDataSetChanged();
    updateSubtitle();

    updateButtonStates();
  }

  /**
   * runOnUiThread runs the refresh at once when already on the UI thread and otherwise queues it
   * there, so views are only touched on that thread.
   */
  private void scheduleRefresh() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
                CloudSyncStateActivity.this.refreshUi();
      }
    });
  }

  private void loadItems() {
    CloudUser currentUser = this.cloudConnectorFactory.getCurrentUser();
        this.items = this.eventStore.getRequests(currentUser, DeviceCloudRequest.class);
        this.filteredItems = FluentIterable.from(this.items).filter(this.filterProvider.getSuccessFilter());
  }

  private void requestReload() {
        this.eventBus.post(new ActivityStatus(SyncEventType.RELOAD_FROM_DATABASE));
        // Sending happens through the report service; how long it takes is not waited for here.
        this.syncManager.sendPersistedCloudRequests();
  }

  private void setButtonEnabled(Button button, boolean enabled) {
    if (enabled) {
      button.setAlpha(1.0f);
      button.setEnabled(true);
    } else {
      // Disabled buttons are dimmed to 30% opacity as well as made unclickable.
      button.setAlpha(.3f);
      button.setEnabled(false);
    }
  }

  private void updateButtonStates() {
    // For 5 requests of which 2 match: cancel is enabled (2 > 0) and retry is enabled if the cloud
    // is available (5 - 2 = 3 > 0).
    boolean cancelPossible = this.filteredItems.size() > 0;
    boolean retryPossible = (this.items.size() - this.filteredItems.size()) > 0
            && this.connectionState.isAvailable();

    setButtonEnabled(this.cancelButton, cancelPossible);
    setButtonEnabled(this.retryButton, retryPossible);
  }

  private void updateSubtitle() {
    TextView textView = (TextView) findViewById(R.id.header_subtitle);
    int successEventCount = this.filteredItems.size();
    // Arguments go in the order non-matching count, then matching count: 5 requests with 2
    // matching give (3, 2).
    int notSyncedEventCount = this.items.size() - successEventCount;
    textView.setText(getString(R.string.sync_state_subtitle, notSyncedEventCount,
        successEventCount));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_cloud_sync_state);
    initViews();
  }

  /**
   * Intentionally empty; per-row click handling is attached in getView when debug features are on.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    // Reloads on every resume, which also sets the button states initInitViews leaves untouched.
    refreshUi();
  }

  /**
   * Binds rows to items by position; the filtered view only decides each row's icon and colour.
   */
  private class EventAdapter extends BaseAdapter {

    private void showErrorDetails(DeviceCloudRequest request, View view) {
      new AlertDialog.Builder(CloudSyncStateActivity.this, R.style.EvvarixDialogStyle)
              .setTitle(R.string.sync_error_title)
              .setMessage(request.getErrorMessage())
              .setPositiveButton("Close", null)
              .show();
    }

        @Override public int getCount() {
            return CloudSyncStateActivity.this.items.size();
    }

        @Override public Object getItem(int position) {
            return CloudSyncStateActivity.this.items.get(position);
    }

        @Override public long getItemId(int position) {
      return position;
    }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // Rows are recycled, so each field below is set on every call instead of only when a row is
      // inflated.
      if (view == null) {
                view = CloudSyncStateActivity.this.inflateListItem(parent);
      }

      DeviceCloudRequest request = CloudSyncStateActivity.this.items.get(position);
      // The format string is filled with the device name looked up per row, which may be empty.
      String title =
          String.format(getString(R.string.box_id), CloudSyncStateActivity.this
                  .getProjectNameFor(request.getProductNumber(), request.getDeviceId()));
      ((TextView) view.findViewById(R.id.listItemTitle)).setText(title);
      CloudDevice device = request.getCloudDevice();
      String serialNumber = device != null ? device.getSerialNumber() : "-";
      // contains runs the filter over items and compares with equals; matching rows get the
      // exclamation icon on orange, others the question icon on grey.
      if (CloudSyncStateActivity.this.filteredItems.contains(request)) {
        ((ImageView) view.findViewById(R.id.listItemImage)).setImageResource(R.drawable.ic_exclamationmark);
        view.findViewById(R.id.listItemBackground).setBackgroundColor(
            ContextCompat.getColor(CloudSyncStateActivity.this, R.color.orange));
      } else {
        ((ImageView) view.findViewById(R.id.listItemImage)).setImageResource(R.drawable.ic_questionmark);
        view.findViewById(R.id.listItemBackground).setBackgroundColor(
            ContextCompat.getColor(CloudSyncStateActivity.this, R.color.evvarix_gray_medium));
      }
      ((TextView) view.findViewById(R.id.listItemSubtitle)).setText(serialNumber);

            // With cloud debug features on, tapping a row shows the request's stored error
            // message.
            if (CloudSyncStateActivity.this.prefs.isCloudDebugFeaturesEnabled()) {
        view.setOnClickListener((v) -> showErrorDetails(request, v));
      }

      return view;
    }
  }
}
