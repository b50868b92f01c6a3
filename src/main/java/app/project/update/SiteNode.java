/*
 * Wraps a site project and fixes its SiteItemState once, at construction. The state is
 * INCOMPATIBLE if the device profile factory finds no profile for the project's raw profile id;
 * otherwise it is derived from the project's status. Ordering, equality and hashing use that state
 * and the project name. The statistics getters delegate to the project.
 */
package app.project.update;

import app.project.model.SiteItemState;
import site.SiteProject;

import ch.evvarix.nfcapp.profile.DataProfileId;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;

/**
 * A site project together with the state derived from the compatibility of its device profile.
 */
public class SiteNode implements SiteItem, Comparable<SiteNode> {

    private final SiteProject item;

    private SiteItemState state;

    private final DeviceProfileFactory profileFactory;

    public SiteNode(SiteProject item, DeviceProfileFactory profileFactory) {
        this.item = item;
        this.profileFactory = profileFactory;
        this.resolveCompatibility(item);
    }

    private void resolveCompatibility(SiteProject item) {
        DataProfileId profileId = DataProfileId.Companion.from(item.getRawProfileId());

        if(this.profileFactory.findProfiles(profileId).isEmpty()) {
            this.state = SiteItemState.INCOMPATIBLE;
        } else {
            this.state = SiteItemState.of(item.getStatus());
        }
    }

    @Override
    public NodeStatistics getCommissioningStats() {
        return this.item.getCommissioningStatistics();
    }

    @Override
    public NodeStatistics<DownloadState> getDownloadStats() {
        return this.item.getDownloadStatistics();
    }

    /**
     * States decide the order only when at least one side is INCOMPATIBLE. Two compatible nodes
     * with different states but the same name compare as 0, and so are also equal.
     */
    @Override
    public int compareTo(SiteNode another) {
        int result = 0;

        // first compare compatibility states
        if(SiteItemState.INCOMPATIBLE.equals(this.getState()) || SiteItemState.INCOMPATIBLE.equals(another.getState())) {
            result = this.getState().compareTo(another.getState());
        }

        // fall back to the names if the states did not decide the order
        if(result == 0) {
            result = this.getName().compareTo(another.getName());
        }

        return result;
    }

    @Override
    public SiteProject getItem() {
        return this.item;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SiteNode && this.compareTo((SiteNode) o) == 0;
    }

    @Override
    public String getName() {
        return this.item.getName();
    }

    @Override
    public SiteItemState getState() {
        return this.state;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode adds 1231 for an incompatible node and 1237 otherwise. Nodes that
        // equals treats as equal share a name and compatibility, so they hash alike.
        return this.item.getName().hashCode() + Boolean.hashCode(SiteItemState.INCOMPATIBLE.equals(this.state));
    }
}
