/*
 * Computes OEM-state counts like its parent and writes the aggregated OEMState, derived from the
 * counts by OEMState.getAggregatedStateForStates, back to each visited node. A SiteException
 * during the write is logged and swallowed, so the counts are returned and the walk goes on either
 * way.
 */
package ch.evvarix.vavap.sitemodelV2.model.aggregation;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyingOemStateNodeAggregation extends OemStatisticsAggregation {
    
    private static final Logger LOG = LoggerFactory.getLogger(ModifyingOemStateNodeAggregation.class);

    public ModifyingOemStateNodeAggregation(VAVAPSiteAccessor siteAccessor) {
        super(siteAccessor);
    }
    
    @Override
    public NodeStatistics<OEMState> calculateValueForCompositeNode(Node node, List<NodeStatistics<OEMState>> childValues) {
        // The parent's call to calculateValueForLeafNode lands in the override below and writes a
        // state from this node's own devices; this second write overwrites it with the state for
        // the node plus all children.
        NodeStatistics<OEMState> value = super.calculateValueForCompositeNode(node, childValues);
        updateSite(node, value);
        
        return value;
    }
    
    private void updateSite(Node n, NodeStatistics<OEMState> value) {
        try {
            OEMState stateForStates = OEMState.getAggregatedStateForStates(value);
            siteAccessor.setOEMStateForNode(n, stateForStates);
        } catch (SiteException e) {
            LOG.error("Could not write OEMState to node " + n, e);
        }
    }
    
    @Override
    protected NodeStatistics<OEMState> calculateStatisticsForDevicesAtNode(Node node) {
        NodeStatistics<OEMState> value = super.calculateStatisticsForDevicesAtNode(node);
        updateSite(node, value);
        
        return value;
    }

}
