package ch.evvarix.vavap.sitemodelV2.model.state;

import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;

/**
 * A download is in this state when the OEM device record is different from the one in the config store (Downloadstatus).
 */
public enum DownloadState {
    OK("ok"),
    ERROR("error"),
    PENDING("pending");

    private final String value;

    private DownloadState(String value) {
        this.value = value;
    }

    public static DownloadState defaultState() {
        return PENDING;
    }


    /**
     * Returns the Aggregated State for a list of states. It prioritizes the states based on getPriorityOrder().
     *
     * @param downloadStates the list of states
     * @return the prioritized state
     */
    public static DownloadState getAggregatedStateForStates(NodeStatistics<DownloadState> downloadStates) {
        // Counts of OK=4 and PENDING=2 give PENDING. If every count is zero, the result is null.
        for (DownloadState state : getPriorityOrder()) {
            if (downloadStates.getCount(state) > 0) {
                return state;
            }
        }
        return null;
    }


    /**
     * Order matters: the first entry with any count wins during aggregation.
     */
    public static List<DownloadState> getPriorityOrder() {
        return Arrays.asList(ERROR, PENDING, OK);
    }


    /**
     * Returns the statistics object for a given state.
     *
     * @param state the state for which the statistics should be calculated
     * @return the statistics for the given state
     */
    public static NodeStatistics<DownloadState> getStatisticsForState(DownloadState state) {
        // A null state is counted as PENDING.
        DownloadState effectiveState = MoreObjects.firstNonNull(state, defaultState());
        switch (effectiveState) {
            case OK:
                return getStatisticsOf(1, 0, 0);
            case ERROR:
                return getStatisticsOf(0, 1, 0);
            case PENDING:
                return getStatisticsOf(0, 0, 1);
            // Reached only if a constant is added without a matching case above.
            default:
                throw new IllegalArgumentException("No statistics can be calculated for this state: " + effectiveState);
        }
    }


    /**
     * Returns a statistics object for given counters.
     *
     * @return the statistics for the given counters
     */
    public static NodeStatistics<DownloadState> getStatisticsOf(int okCount, int errorCount, int noStateCount) {
        // noStateCount feeds PENDING. The argument order is OK, ERROR, PENDING, not the priority
        // order.
        return new NodeStatistics<>(ImmutableMap.of(OK, okCount, ERROR, errorCount, PENDING, noStateCount));
    }
}
