/*
 * Holds an optional project id and the chain of nodes from a root node down to a target node.
 * append returns a new path with a copied list and leaves the receiver unchanged, so one prefix
 * can be extended into several branches.
 */
package ch.evvarix.cloud.sitemodel;

import ch.evvarix.cloud.sitemodel.model.Node;

import java.util.ArrayList;
import java.util.List;

public class SitePath {

    private String projectId;
    private List<Node> nodePath;

    public SitePath() {
        this(null);
    }

    public SitePath(final String projectId) {
        this.projectId = projectId;
        this.nodePath = new ArrayList<>();
    }

    public SitePath append(final Node node) {

        final SitePath newSitePath = new SitePath(this.projectId);
        newSitePath.nodePath = new ArrayList<>(this.nodePath);
        newSitePath.nodePath.add(node);
        return newSitePath;
    }

    /**
     * Returns null for an empty path.
     */
    public Node getLastNode() {
        final int size = this.nodePath.size();
        if (size > 0) {
            return this.nodePath.get(size - 1);
        }
        return null;
    }

    /**
     * Returns the live list; changes to it change this path.
     */
    public List<Node> getPath() {
        return this.nodePath;
    }

    public String getProjectId() {
        return this.projectId;
    }

    /**
     * An empty node list means the path points at the root itself.
     */
    public boolean isOnRoot() {
        return this.nodePath.size() == 0;
    }

    public void setPath(final List<Node> l) {
        this.nodePath = l;
    }

    public void setProjectId(final String id) {
        this.projectId = id;
    }

}
