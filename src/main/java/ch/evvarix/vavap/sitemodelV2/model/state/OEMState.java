package ch.evvarix.vavap.sitemodelV2.model.state;

import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;

/**
 * OEM State means the state of the download to an oem device. (OEM Prüfstatus)
 */
public enum OEMState {
    /**
     * No values available from OEM
     */
    UNKNOWN("unknown"),
    /**
     * OEM Record is ok all properties are mapped OK
     */
    OK("ok"),
    /**
     * OEM Record has errors, records could not be mapped, unknown values, etc...
     */
    NOK("not ok");

    private final String value;

    private OEMState(String value) {
        this.value = value;
    }

    public static OEMState defaultOEMState() {
        return UNKNOWN;
    }

    /**
     * NOK wins over UNKNOWN, which wins over OK. If every count is zero, the result is null.
     */
    public static OEMState getAggregatedStateForStates(NodeStatistics<OEMState> oemStates) {
        for (OEMState state : getPriorityOrder()) {
            if (oemStates.getCount(state) > 0) {
                return state;
            }
        }
        return null;
    }


    /**
     * NOK comes first, so one NOK device makes the aggregate NOK.
     */
    public static List<OEMState> getPriorityOrder() {
        return Arrays.asList(NOK, UNKNOWN, OK);
    }

    /**
     * Returns the statistics object for a given state.
     *
     * @param state the state for which the statistics should be calculated
     * @return the statistics for the given state
     */
    public static NodeStatistics<OEMState> getStatisticsForState(OEMState state) {
        // A null state is counted as UNKNOWN, not as OK.
        OEMState effectiveState = MoreObjects.firstNonNull(state, defaultOEMState());
        switch (effectiveState) {
            case OK:
                return getStatisticsOf(1, 0, 0);
            case NOK:
                return getStatisticsOf(0, 1, 0);
            case UNKNOWN:
                return getStatisticsOf(0, 0, 1);
            default:
                // Reached only if a constant is added without a matching case above.
                throw new IllegalArgumentException("No statistics can be calculated for this state: " + effectiveState);
        }
    }

    /**
     * Returns a statistics object for given counters.
     *
     * @return the statistics for the given counters
     */
    public static NodeStatistics<OEMState> getStatisticsOf(int okCount, int errorCount, int noStateCount) {
        // errorCount feeds NOK and noStateCount feeds UNKNOWN. For example, (2, 0, 1) gives OK=2,
        // NOK=0, UNKNOWN=1.
        return new NodeStatistics<>(ImmutableMap.of(OK, okCount, NOK, errorCount, UNKNOWN, noStateCount));
    }
}
