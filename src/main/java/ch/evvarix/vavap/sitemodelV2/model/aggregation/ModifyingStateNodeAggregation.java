/*
 * Computes commissioning-state counts like its parent and stores on each visited node the single
 * CommissioningState derived from those counts by CommissioningState.getAggregatedStateForStates.
 * Writing happens for both the own-device and the composite result; a SiteException is logged, not
 * rethrown, so the counts are still returned.
 */
package ch.evvarix.vavap.sitemodelV2.model.aggregation;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyingStateNodeAggregation extends CommissioningStatisticsAggregation {
    
    private static final Logger LOG = LoggerFactory.getLogger(ModifyingStateNodeAggregation.class);

    public ModifyingStateNodeAggregation(VAVAPSiteAccessor siteAccessor) {
        super(siteAccessor);
    }
    
    @Override
    public NodeStatistics<CommissioningState> calculateValueForCompositeNode(Node node, List<NodeStatistics<CommissioningState>> childValues) {
        // Runs after the parent, whose leaf call already wrote a state from this node's own
        // devices; this write replaces it with the state covering the children as well.
        NodeStatistics<CommissioningState> value = super.calculateValueForCompositeNode(node, childValues);
        updateSite(node, value);
        
        return value;
    }
    
    private void updateSite(Node n, NodeStatistics<CommissioningState> value) {
        try {
            CommissioningState stateForStates = CommissioningState.getAggregatedStateForStates(value);
            siteAccessor.setCommissioningStateForNode(n, stateForStates);
        } catch (SiteException e) {
            LOG.error("Could not write CommissioningState to node " + n, e);
        }
    }
    
    @Override
    protected NodeStatistics<CommissioningState> calculateStatisticsForDevicesAtNode(Node node) {
        // Also reached from the parent's composite calculation through calculateValueForLeafNode,
        // so composite nodes are written twice in a row.
        NodeStatistics<CommissioningState> value = super.calculateStatisticsForDevicesAtNode(node);
        updateSite(node, value);
        
        return value;
    }

}
