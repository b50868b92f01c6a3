/*
 * Recomputes the commissioning, OEM and download states that are stored on site nodes, using one
 * shared VAVAPSiteAccessor both to read statistics and to write results. updatedAll runs the three
 * subtree aggregations on each top-level node. updatedDevice takes the path to the node where a
 * device is installed and walks it backwards. For each node it combines its children's statistics,
 * or uses its own leaf statistics if it has no children, reduces them to one aggregated state and
 * writes that state back through the accessor. Missing values during a full update are only
 * logged, while a missing device node raises SiteException.
 */
package ch.evvarix.vavap.sitemodelV2;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.cloud.sitemodel.ValueNotFoundException;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.CommissioningStatisticsAggregation;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.DownloadStatisticsAggregation;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.ModifyingDownloadStateNodeAggregation;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.ModifyingOemStateNodeAggregation;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.ModifyingStateNodeAggregation;
import ch.evvarix.vavap.sitemodelV2.model.aggregation.OemStatisticsAggregation;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class to recalculate commissioning, oem and download state for all site parents
 * after a device update.
 */
class SiteStateUpdater {

    private static final Logger LOG = LoggerFactory.getLogger(SiteStateUpdater.class);

    /**
     * Every aggregation below is built around this same accessor, so they all read and write the
     * same site data.
     */
    private final VAVAPSiteAccessor siteAccessor;

    /**
     * The three subtree aggregations are used only by updatedAll, through
     * calculateValueForSubtree.
     */
    private final ModifyingStateNodeAggregation modifyingStateNodeAggregation;

    private final ModifyingOemStateNodeAggregation modifyingOemStateNodeAggregation;

    private final ModifyingDownloadStateNodeAggregation modifyingDownloadStateNodeAggregation;

    /**
     * The three statistics aggregations are used only by updatedDevice, to combine child
     * statistics or to compute a node's own leaf statistics.
     */
    private final CommissioningStatisticsAggregation commissioningStatisticsAggregation;

    private final OemStatisticsAggregation oemStatisticsAggregation;

    private final DownloadStatisticsAggregation downloadStatisticsAggregation;


    public SiteStateUpdater(VAVAPSiteAccessor siteAccessor) {
        this.siteAccessor = siteAccessor;

        this.modifyingStateNodeAggregation = new ModifyingStateNodeAggregation(siteAccessor);
        this.modifyingOemStateNodeAggregation = new ModifyingOemStateNodeAggregation(siteAccessor);
        this.modifyingDownloadStateNodeAggregation = new ModifyingDownloadStateNodeAggregation(siteAccessor);

        this.commissioningStatisticsAggregation = new CommissioningStatisticsAggregation(siteAccessor);
        this.oemStatisticsAggregation = new OemStatisticsAggregation(siteAccessor);
        this.downloadStatisticsAggregation = new DownloadStatisticsAggregation(siteAccessor);
    }


    /**
     * The three calculations run in order. A ValueNotFoundException from one of them skips the
     * rest for this node (if commissioning fails, OEM and download are not run), and updatedAll
     * then continues with the next top-level node.
     */
    private void updateAllStatesForNode(Node node) {

        try {
            modifyingStateNodeAggregation.calculateValueForSubtree(node);
            modifyingOemStateNodeAggregation.calculateValueForSubtree(node);
            modifyingDownloadStateNodeAggregation.calculateValueForSubtree(node);
        } catch (ValueNotFoundException e) {
            LOG.error("could not update state for " + node.getId(), e);
        }
    }

    /**
     * The accessor returns one statistics entry per child, so an empty list means the node has no
     * children. For example, a node with three children combines three entries, while a childless
     * node falls back to calculateValueForLeafNode.
     */
    private void updateCommissioningStateForNode(Node node) throws SiteException {

        NodeStatistics<CommissioningState> statistics;
        List<NodeStatistics<CommissioningState>> statisticsList = this.siteAccessor.getCommissioningStatisticsForNodes(node.getChildren());
        if (statisticsList.size() > 0) {
            statistics = this.commissioningStatisticsAggregation.calculateValueForCompositeNode(node, statisticsList);
        } else {
            statistics = this.commissioningStatisticsAggregation.calculateValueForLeafNode(node);
        }

        // The statistics are reduced to one state and stored on the node. If that state is null,
        // the accessor removes the stored value instead.
        this.siteAccessor.setCommissioningStateForNode(node, CommissioningState.getAggregatedStateForStates(statistics));
    }

    /**
     * Same composite-or-leaf choice as updateCommissioningStateForNode, applied to download
     * statistics.
     */
    private void updateDownloadStateForNode(Node node) throws SiteException {

        NodeStatistics<DownloadState> statistics;
        List<NodeStatistics<DownloadState>> statisticsList = this.siteAccessor.getDownloadStatisticsForNodes(node.getChildren());

        if (statisticsList.size() > 0) {
            statistics = this.downloadStatisticsAggregation.calculateValueForCompositeNode(node, statisticsList);
        } else {
            statistics = this.downloadStatisticsAggregation.calculateValueForLeafNode(node);
        }

        this.siteAccessor.setDownloadStateForNode(node, DownloadState.getAggregatedStateForStates(statistics));
    }

    /**
     * Same composite-or-leaf choice, applied to OEM statistics.
     */
    private void updateOemStateForNode(Node node) throws SiteException {

        NodeStatistics<OEMState> statistics;
        List<NodeStatistics<OEMState>> statisticsList = this.siteAccessor.getOEMStatisticsForNodes(node.getChildren());
        if (statisticsList.size() > 0) {
            statistics = this.oemStatisticsAggregation.calculateValueForCompositeNode(node, statisticsList);
        } else {
            statistics = this.oemStatisticsAggregation.calculateValueForLeafNode(node);
        }

        this.siteAccessor.setOEMStateForNode(node, OEMState.getAggregatedStateForStates(statistics));
    }


    /**
     * Exceptions are caught per node inside updateAllStatesForNode, so this method never throws a
     * ValueNotFoundException.
     */
    public void updatedAll() {

        // for all top-level nodes
        for (Node node : this.siteAccessor.getSite().getSiteStructure().getChildren()) {

            // update this and all below
            updateAllStatesForNode(node);
        }
    }

    public void updatedDevice(Device device) throws SiteException {

        // get path to node including parents and grandparents
        SitePath path = this.siteAccessor.getPathToNode(device.getInstalledAtNodeId());
        // A missing path or an empty path both mean the device's node is unknown, and the
        // exception names the device id.
        if (path == null || path.getPath().size() < 1)
            throw new SiteException("node for device not found " + device.getId());

        // for each node in path, reversed
        List<Node> nodesOfDevice = path.getPath();

        // The loop runs from the last path entry to the first, so each node is recomputed after
        // every node that follows it in the path.
        for (int i = nodesOfDevice.size() - 1; i >= 0; i--) {

            Node node = nodesOfDevice.get(i);

            // update states of node from the statistics of its direct children
            updateCommissioningStateForNode(node);
            // The three states use separate statistics and keys, so they do not depend on each
            // other within one node.
            updateOemStateForNode(node);
            updateDownloadStateForNode(node);
        }
    }
}
