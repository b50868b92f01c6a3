/*
 * Computes download-state counts like its parent and also writes one aggregated DownloadState back
 * to each node it visits. The aggregated state comes from
 * DownloadState.getAggregatedStateForStates applied to the counts, and the write goes through the
 * site accessor. Failures to write are logged and the computed counts are still returned, so one
 * bad node does not stop the aggregation.
 */
package ch.evvarix.vavap.sitemodelV2.model.aggregation;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyingDownloadStateNodeAggregation extends DownloadStatisticsAggregation {
    
    private static final Logger LOG = LoggerFactory.getLogger(ModifyingDownloadStateNodeAggregation.class);

    public ModifyingDownloadStateNodeAggregation(VAVAPSiteAccessor siteAccessor) {
        super(siteAccessor);
    }
    
    @Override
    public NodeStatistics<DownloadState> calculateValueForCompositeNode(Node node, List<NodeStatistics<DownloadState>> childValues) {
        // The parent calls calculateValueForLeafNode, which reaches the override below and writes
        // the node's own-device state first; this later write replaces it with the state for the
        // whole subtree.
        NodeStatistics<DownloadState> value = super.calculateValueForCompositeNode(node, childValues);
        updateSite(node, value);
        
        return value;
    }
    
    /**
     * Catches only SiteException; the counts are never changed here.
     */
    private void updateSite(Node n, NodeStatistics<DownloadState> value) {
        try {
            DownloadState stateForStates = DownloadState.getAggregatedStateForStates(value);
            siteAccessor.setDownloadStateForNode(n, stateForStates);
        } catch (SiteException e) {
            LOG.error("Could not write OEMState to node " + n, e);
        }
    }
    
    @Override
    protected NodeStatistics<DownloadState> calculateStatisticsForDevicesAtNode(Node node) {
        NodeStatistics<DownloadState> value = super.calculateStatisticsForDevicesAtNode(node);
        updateSite(node, value);
        
        return value;
    }

}
