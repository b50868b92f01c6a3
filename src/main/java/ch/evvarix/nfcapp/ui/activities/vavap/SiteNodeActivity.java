/*
 * Lists the child nodes and devices below the current position in a site project's tree and lets
 * the user navigate deeper. onCreate reads the project from the state holder and finishes if there
 * is none; otherwise it builds the list from the stored site path and registers two local
 * broadcast receivers. Tapping a node stores the extended path in the mapper and starts another
 * instance of this activity, which reads that path; tapping a device stores it and opens
 * SiteLeafActivity, which reads it back. At the root, or at the top node of a single-path project,
 * a delete button appears when the sync manager reports the project as deleted.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import app.project.update.NodeListAdapter;
import app.project.update.NodeListBuilder;
import app.project.update.NodeTypeNames;
import app.project.update.ProjectUpdater;
import app.project.update.Refreshable;
import site.SiteProject;
import app.projectsync.DeviceMapper;
import app.projectsync.ProjectSyncManager;
import app.projectsync.SiteStateHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;
import ch.ergon.android.util.Logger2;

import com.google.common.collect.ImmutableList;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class SiteNodeActivity extends BaseVavapActivity implements ListView.OnItemClickListener, Refreshable {

    private static final Logger2.LogTag log = new Logger2.LogTag(SiteNodeActivity.class);

    private ListView nodeListView;
    private NodeListAdapter nodeAdapter;
    private SiteProject siteController;
    private SitePath sitePath;
    private LinearLayout deleteButton;
    private TextView deleteButtonText;
    private TextView updateMessage;
    private boolean isResumed;

    @Inject
    SiteProjectRepository projectStore;
    @Inject
    DeviceMapper navigator;
    @Inject
    SiteStateHolder siteLoader;
    @Inject
    ProjectSyncManager projectChecker;
    @Inject
    ProjectUpdater cloudSync;
    /**
     * Second injection of the same type as projectChecker, used only for the pending-update check.
     */
    @Inject ProjectSyncManager pendingChecker;

    /**
     * Deletes the project, reloads the repository, closes this screen and opens the project list;
     * on SiteException it logs the project id, shows a toast and leaves this screen open.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            try {
                projectStore.deleteProject(siteController);
                projectStore.reload();
                finish();
                startActivity(new Intent(SiteNodeActivity.this, SiteProjectsActivity.class));
            } catch (SiteException e) {
                log.error(e, "Error deleting project: %s", siteController.getProjectId());
                Toast.makeText(getApplicationContext(), R.string.could_not_delete_project, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Redraws the list when a device-update broadcast carries this project's id in its project
     * extra.
     */
    private final BroadcastReceiver deviceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String projectId = intent.getStringExtra("UpdateWatcherService.MESSAGE_PROJECT_ID");
            if (siteController.getProjectId().equals(projectId)) {
                nodeAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens the update dialog only while resumed and only for this project; the check in onResume
     * handles updates that arrive while paused.
     */
    private final BroadcastReceiver projectUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String projectId = intent.getStringExtra("UpdateWatcherService.MESSAGE_PROJECT_ID");
            if (isResumed && siteController.getProjectId().equals(projectId)) {
                showProjectDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_site_node);

        deleteButton = (LinearLayout)findViewById(R.id.deleteButton);
        deleteButtonText = (TextView)findViewById(R.id.deleteButtonText);
        updateMessage = (TextView)findViewById(R.id.updateMessage);

        siteController = siteLoader.getState();

        // Without a project nothing is bound and the screen closes.
        if (siteController == null) {
            finish();
        } else {
            populateNodeList();
            registerReceivers();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    @com.squareup.otto.Subscribe
    public void onEvent(final NetworkAvailableEvent event) {
        super.onEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each adapter entry wraps either a Node or a Device; anything that is not a Node is
        // handled as a Device.
        final Object item = nodeAdapter.getItem(position).getItem();
        if (item instanceof Node) {
            Node node = (Node) item;
            openNode(node);
        } else {
            Device device = (Device) item;
            openDeviceView(device);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the existing items so state changes show; the list itself is not rebuilt.
        nodeAdapter.notifyDataSetChanged();
        isResumed = true;
        showDialogIfPending();
    }

    private void showDialogIfPending() {
        if (pendingChecker.isProjectUpdated(siteController.getProjectId())) {
            showProjectDialog();
        }
    }

    /**
     * Shows the delete button and message only when the sync manager reports the project as
     * deleted, and otherwise hides both.
     */
    private void updateDeleteButtonVisibility() {
        if (projectChecker.isProjectDeleted(sitePath.getProjectId())) {
            setupDeleteButton();
            showDeleteButton();
        } else {
            deleteButton.setVisibility(View.GONE);
            updateMessage.setVisibility(View.GONE);
        }
    }

    private void populateNodeList() {
        final TextView nodeTypeView = findViewById(R.id.header_title);
        final TextView nodeNameView = findViewById(R.id.header_subtitle);

        nodeNameView.setText(siteController.getName());

        // The mapper holds the path chosen on the previous screen; it decides whether this screen
        // shows the root or a node.
        sitePath = navigator.getSitePath(siteController);
        NodeListBuilder nodeListBuilder = new NodeListBuilder(siteController);

        // At the root only the site structure's top-level nodes are listed, with no devices, and
        // the header reads "projects".
        if (sitePath.isOnRoot()) {
            nodeTypeView.setText(R.string.projects);
            updateDeleteButtonVisibility();
            nodeListBuilder.setNodes(
                    siteController.getSiteModel().getSite().getSiteStructure().getChildren()
            );
        } else {
            Node currentNode = sitePath.getLastNode();
            // Only the top node of a single-path project offers deletion besides the root.
            if (isTopLevelNode()) {
                updateDeleteButtonVisibility();
            }
            // The node's type label and name replace the project name set above.
            nodeTypeView.setText(NodeTypeNames.getNodeTypeLabel(getApplicationContext(), currentNode));
            nodeNameView.setText(currentNode.getName());

            // Child nodes are added before the node's devices.
            nodeListBuilder.setNodes(
                    currentNode.getChildren()
            );
            nodeListBuilder.addDevices(
                    siteController.getDevices(currentNode)
            );
        }

        nodeListView = (ListView) findViewById(R.id.node_list_view);
        nodeListView.setOnItemClickListener(this);
        nodeAdapter = new NodeListAdapter(nodeListBuilder.getItems(), this);
        nodeListView.setAdapter(nodeAdapter);
    }

    // True when the project has a single path and the current node is its first element
    private boolean isTopLevelNode() {
        // Uses reference equality; e.g. with one path and a path of [A], A is both first and last,
        // so the result is true, while [A, B] gives false.
        return siteController.getSitePaths().size() == 1 && !sitePath.getPath().isEmpty() && sitePath.getPath().get(0) == sitePath.getLastNode();
    }

    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                deviceUpdateReceiver, new IntentFilter("UpdateWatcherService.DEVICE_UPDATE_BROADCAST"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                projectUpdateReceiver, new IntentFilter("UpdateWatcherService.PROJECT_STRUCTURE_UPDATE_BROADCAST"));
    }

    private void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
        updateMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the device for this project in the mapper, which SiteLeafActivity reads on create.
     */
    private void openDeviceView(Device device) {
        navigator.putDevice(
                siteController,
                device
        );

        final Intent intent = new Intent(this, SiteLeafActivity.class);

        startActivity(intent);
    }

    private void openNode(Node node) {
        // The child path is the current path plus the tapped node; it is stored in the mapper for
        // the new instance of this screen to read.
        SitePath childPath = sitePath.append(node);
        navigator.putSitePath(
                siteController,
                childPath
        );

        final Intent intent = new Intent(this, SiteNodeActivity.class);

        startActivity(intent);
    }

    private void showProjectDialog() {
        UpdateProjectsDialogFragment.newInstance(ImmutableList.of(siteController.getProjectId()), this).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Wires the click handler and sets the delete label and the project-deleted message before the
     * button is shown.
     */
    private void setupDeleteButton() {
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButtonText.setText(R.string.delete_project);
        updateMessage.setText(R.string.project_deleted);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(projectUpdateReceiver);
    }

    /**
     * Restarts at the project list in a cleared task and unregisters the receivers right away, so
     * no broadcast reaches this screen while it is being torn down.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent(this, SiteProjectsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        unregisterReceivers();
    }
}
