/*
 * Counts devices by their DownloadState, taking each device's state from the site accessor and
 * falling back to the enum's default state when none is set. The base class does the counting and
 * summing.
 */
package ch.evvarix.vavap.sitemodelV2.model.aggregation;

import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.vavap.sitemodelV2.VAVAPSiteAccessor;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;

public class DownloadStatisticsAggregation extends NodeStatisticsAggregation<DownloadState> {

    public DownloadStatisticsAggregation(VAVAPSiteAccessor siteAccessor) {
        super(siteAccessor);
    }

    @Override
    protected DownloadState[] getStateValues() {
        return DownloadState.values();
    }

    @Override
    protected DownloadState getDefaultState() {
        return DownloadState.defaultState();
    }

    @Override
    protected DownloadState getStateForDevice(Device device) {
        return siteAccessor.getDownloadStateForDevice(device);
    }

}
