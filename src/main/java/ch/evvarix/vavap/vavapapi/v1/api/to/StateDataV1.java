/*
 * Wraps a single new-state string; the no-argument constructor leaves it null until setNewState
 * runs.
 */
package ch.evvarix.vavap.vavapapi.v1.api.to;

public class StateDataV1 {

    private String newState;

    public StateDataV1() {
    }

    public StateDataV1(String newState) {
        this.newState = newState;
    }

    public String getNewState() {
        return newState;
    }

    public void setNewState(String newState) {
        this.newState = newState;
    }
}
