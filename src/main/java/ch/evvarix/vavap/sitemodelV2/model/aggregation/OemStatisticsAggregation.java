/*
 * Counts devices by OEMState, reading each device's state through the site accessor and using
 * OEMState.defaultOEMState for devices that report none. Counting and summing over the node tree
 * are inherited.
 */
package ch.evvarix.vavap.sitemodelV2.model.aggregation;

import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState;

public class OemStatisticsAggregation extends NodeStatisticsAggregation<OEMState> {
    
    public OemStatisticsAggregation(VAVAPSiteAccessor siteAccessor) {
        super(siteAccessor);
    }

    @Override
    protected OEMState[] getStateValues() {
        return OEMState.values();
    }

    @Override
    protected OEMState getDefaultState() {
        return OEMState.defaultOEMState();
    }

    @Override
    protected OEMState getStateForDevice(Device device) {
        return siteAccessor.getOEMStateForDevice(device);
    }
}
