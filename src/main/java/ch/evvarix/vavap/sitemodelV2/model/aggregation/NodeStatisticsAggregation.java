/*
 * Counts the states of the devices installed at a node and sums those counts up a node tree,
 * producing a NodeStatistics per node. Subclasses choose the enum and supply its values, its
 * default state and how to read a device's state. For a composite node the result is the sum of
 * the children's statistics plus the statistics of the devices installed at the node itself.
 */
package ch.evvarix.vavap.sitemodelV2.model.aggregation;

import ch.evvarix.cloud.sitemodel.NodeAggregation;
import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NodeStatisticsAggregation<T extends Enum<T>> extends NodeAggregation<NodeStatistics<T>> {
    
    protected VAVAPSiteAccessor siteAccessor;
    
    public NodeStatisticsAggregation(VAVAPSiteAccessor siteAccessor) {
        this.siteAccessor = siteAccessor;
    }

    @Override
    public NodeStatistics<T> calculateValueForCompositeNode(Node node, List<NodeStatistics<T>> childValues) {
        // Starts empty; null entries in childValues are skipped by add.
        NodeStatistics<T> result = new NodeStatistics<T>();
        
        for (NodeStatistics<T> value : childValues) {
            result.add(value);
        }
        
        // The node's own devices are added after the children, so a node that has both children
        // and devices counts them all.
        NodeStatistics<T> value = calculateValueForLeafNode(node);
        result.add(value);
        
        return result;
    }

    @Override
    public NodeStatistics<T> calculateValueForLeafNode(Node node) {
        return calculateStatisticsForDevicesAtNode(node);
    }
    
    /**
     * Returns a count for every enum value, including zeros. Example: states [X, null, X] with
     * default D give X:2, D:1 and 0 for the rest.
     */
    private NodeStatistics<T> getNodeStatisticsForDevices(Collection<Device> devices) {
        Map<T, Integer> stateStatistic = new HashMap<T, Integer>();
        
        // Seeding each value with 0 keeps the get below from returning null, which would fail when
        // unboxed to int.
        for (T state : getStateValues()) {
            stateStatistic.put(state, 0);
        }
        
        for (Device d : devices) {
            T commissioningState = getStateForDevice(d);
            if (commissioningState == null)
                commissioningState = getDefaultState();
            
            int oldValue = stateStatistic.get(commissioningState);
            stateStatistic.put(commissioningState, oldValue + 1);
        }
        
        return new NodeStatistics<T>(stateStatistic);
    }
    
    public NodeStatistics<T> calculateStatisticsForDevices(Collection<Device> devices) {
        return getNodeStatisticsForDevices(devices);
    }
    
    protected NodeStatistics<T> calculateStatisticsForDevicesAtNode(Node node) {
        // Looks devices up by node id through the site accessor.
        return getNodeStatisticsForDevices(siteAccessor.getInstalledDevicesFor(node.getId()));
    }
    
    protected abstract T[] getStateValues();
    
    protected abstract T getDefaultState();
    
    protected abstract T getStateForDevice(Device device);

}
