package app.project.model;

import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;

/**
 * The state a list entry of a site (a project, a node or a device) shows: the commissioning state
 * of what it stands for, or INCOMPATIBLE for a project whose device profile the app does not
 * know. The declaration order is the order incompatible projects sort in.
 */
public enum SiteItemState {
    OK,
    ERROR,
    PENDING,
    INCOMPATIBLE;

    /**
     * The entry state for a commissioning state. No state yet (null) counts as PENDING, as
     * CommissioningState.defaultState() says.
     */
    public static SiteItemState fromState(CommissioningState state) {
        if (state == null) {
            return PENDING;
        }
        switch (state) {
            case OK:
                return OK;
            case ERROR:
                return ERROR;
            default:
                return PENDING;
        }
    }

    /** The state of a project, from its aggregated commissioning state. */
    public static SiteItemState of(CommissioningState status) {
        return fromState(status);
    }
}
