/*
 * Counts devices by their CommissioningState, using the state the site accessor reports for each
 * device and the enum's default state when it reports none. The summing and the walk over nodes
 * come from the generic base class.
 */
package ch.evvarix.vavap.sitemodelV2.model.aggregation;

import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;

public class CommissioningStatisticsAggregation extends NodeStatisticsAggregation<CommissioningState> {

    public CommissioningStatisticsAggregation(VAVAPSiteAccessor siteAccessor) {
        super(siteAccessor);
    }

    @Override
    protected CommissioningState[] getStateValues() {
        return CommissioningState.values();
    }

    @Override
    protected CommissioningState getDefaultState() {
        return CommissioningState.defaultState();
    }

    @Override
    protected CommissioningState getStateForDevice(Device device) {
        // May return null; the base class then counts the device under getDefaultState.
        return siteAccessor.getCommissioningStateForDevice(device);
    }

}
