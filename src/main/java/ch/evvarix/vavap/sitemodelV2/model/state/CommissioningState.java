package ch.evvarix.vavap.sitemodelV2.model.state;

import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Commissioning state for project states (Inbetriebnahmestatus)
 */
public enum CommissioningState {
    /**
     * Project is ok everthing was written sucessfully (Okay)
     */
    OK("ok"),
    /**
     * Project has errors state (Error)
     */
    ERROR("error"),
    /**
     * No state is given
     */
    PENDING("pending");

    private final String value;

    private CommissioningState(String value) {
        this.value = value;
    }

    public static CommissioningState defaultState() {
        return PENDING;
    }


    /**
     * ERROR outranks PENDING, which outranks OK, so a single error marks the whole aggregate as
     * error. Each call returns a new fixed-size list.
     */
    public static List<CommissioningState> getPriorityOrder() {
        return Arrays.asList(ERROR, PENDING, OK);
    }


    /**
     * Returns the statistics object for a given state.
     *
     * @param state the state for which the statistics should be calculated
     * @return the statistics for the given state
     */
    public static NodeStatistics<CommissioningState> getStatisticsForState(CommissioningState state) {
        // A null state counts as PENDING, so it adds one to the pending counter instead of
        // failing.
        CommissioningState effectiveState = MoreObjects.firstNonNull(state, defaultState());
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
    public static NodeStatistics<CommissioningState> getStatisticsOf(int okCount, int errorCount, int noStateCount) {
        // noStateCount feeds PENDING. For example, getStatisticsOf(3, 1, 0) gives OK=3, ERROR=1,
        // PENDING=0.
        return new NodeStatistics<>(ImmutableMap.of(OK, okCount, ERROR, errorCount, PENDING, noStateCount));
    }


    /**
     * Returns the Aggregated State for a list of states. It prioritizes the states based on getPriorityOrder().
     *
     * @param states the list of states
     * @return the prioritized state
     */
    public static CommissioningState getAggregatedStateForStates(NodeStatistics<CommissioningState> states) {
        // Returns the first state in priority order with a count above zero. OK=5, ERROR=1 gives
        // ERROR. If all counts are zero, it returns null.
        for (CommissioningState state : getPriorityOrder()) {
            if (states.getCount(state) > 0) {
                return state;
            }
        }
        return null;
    }


    /**
     * Returns the Aggregated State for a list of states. It prioritizes the states based on getPriorityOrder().
     *
     * @param states the list of states
     * @return the prioritized state
     */
    public static CommissioningState getAggregatedStateForStates(Set<CommissioningState> states) {
        // An empty set, or one holding only null, yields null.
        for (CommissioningState state : getPriorityOrder()) {
            if (states.contains(state)) {
                return state;
            }
        }
        return null;
    }
}
