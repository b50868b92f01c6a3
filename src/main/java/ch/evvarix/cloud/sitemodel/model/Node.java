/*
 * Models the site tree as nodes that own lists of child nodes, so a whole tree is one root Node
 * that Jackson maps recursively through the annotated getters. Children are created on demand and
 * appended with addChild. Equality descends into the children and so compares whole subtrees.
 */
package ch.evvarix.cloud.sitemodel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One node of the site tree (site, building, floor, room, ...) with its child nodes and
 * attributes.
 */
public class Node {
    private String author;
    /**
     * Null until getChildren first runs. setChildren may put null back, and the next getChildren
     * then replaces it with a new empty list.
     */
    private List<Node> children;
    private String id;
    private Date lastModified;
    private String name;
    private List<KeyValue> nodeAttributes;
    private NodeType nodeType;
    /**
     * Boxed, so a node may have no sort index; equals then needs the other node's index to be null
     * too.
     */
    private Integer sortIndex;

    @JsonProperty("author")
    public String getAuthor() {
        return author;
    }

    @JsonProperty("children")
    public List<Node> getChildren() {
        // Never returns null, so callers can iterate and append directly.
        if (children == null) {
            children = new ArrayList<Node>();
        }
        return children;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("lastModified")
    public Date getLastModified() {
        return lastModified;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("nodeAttributes")
    public List<KeyValue> getNodeAttributes() {
        return nodeAttributes;
    }

    @JsonProperty("nodeType")
    public NodeType getNodeType() {
        return nodeType;
    }

    @JsonProperty("sortIndex")
    public Integer getSortIndex() {
        return sortIndex;
    }

    /**
     * Appends a child node.
     */
    public void addChild(Node child) {
        // Goes through getChildren so the list exists first. The child is appended at the end,
        // with no check for duplicates or for the child's level.
        getChildren().add(child);
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setChildren(List<Node> children) {
        this.children = children;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeAttributes(List<KeyValue> nodeAttributes) {
        this.nodeAttributes = nodeAttributes;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Node node = (Node) o;
        if (id != null ? !id.equals(node.id) : node.id != null) return false;
        if (name != null ? !name.equals(node.name) : node.name != null) return false;
        if (author != null ? !author.equals(node.author) : node.author != null) return false;
        // Enum constants are singletons, so comparing by identity is enough and also handles null
        // on either side.
        if (nodeType != node.nodeType) return false;
        if (lastModified != null ? !lastModified.equals(node.lastModified) : node.lastModified != null) return false;
        if (nodeAttributes != null ? !nodeAttributes.equals(node.nodeAttributes) : node.nodeAttributes != null) return false;
        if (sortIndex != null ? !sortIndex.equals(node.sortIndex) : node.sortIndex != null) return false;
        // Reads the fields directly, so comparing never allocates lists. A null and an empty
        // children list count as equal; otherwise the lists must match element by element, in
        // order, which calls each child's equals recursively. Example: a leaf whose children field
        // is null equals a copy whose getChildren was called once.
        return (children == null || children.isEmpty()) ? (node.children == null || node.children.isEmpty()) : children.equals(node.children);
    }

    @Override
    public int hashCode() {
        // Only the id is hashed: nodes are kept in hashed collections while their other fields
        // change.
        return id != null ? id.hashCode() : 0;
    }
}
