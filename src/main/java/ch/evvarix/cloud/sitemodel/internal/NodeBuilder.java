/*
 * Builds a Node from chained with-methods; build() passes every field to the setters of a new
 * Node. Children and node attributes default to empty lists and sortIndex to 0, while id, name,
 * author, nodeType and lastModified stay null unless set.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.NodeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The builder allows to create a node
 *
 */
public final class NodeBuilder {
    private String id;
    private String name;
    private String author;
    private NodeType nodeType;

    private Date lastModified;
    private List<Node> children;
    private List<KeyValue> nodeAttributes;
    private Integer sortIndex;

    /**
     * Empty lists are the defaults so that a built node is handed lists rather than null for its
     * children and attributes unless withChildren or withNodeAttributes is given null.
     */
    private NodeBuilder() {
    	children = new ArrayList<>();
    	nodeAttributes = new ArrayList<>();
    	sortIndex = 0;
    }

    public static NodeBuilder node() {
        return new NodeBuilder();
    }

    public Node build() {
    	Node node = new Node();
    	node.setChildren(children);
    	node.setId(id);
    	node.setName(name);
    	node.setNodeType(nodeType);
    	node.setLastModified(lastModified);
    	node.setAuthor(author);
    	node.setNodeAttributes(nodeAttributes);
        node.setSortIndex(sortIndex);

        return node;
    }

    public NodeBuilder withAuthor(String author) {
		this.author = author;
		return this;
	}

	public NodeBuilder withChildren(List<Node> children) {
        this.children = children;
        return this;
    }

    public NodeBuilder withId(String id) {
		this.id = id;
		return this;
	}

	public NodeBuilder withLastModified(Date lastModified) {
		this.lastModified = lastModified;
		return this;
	}

	public NodeBuilder withName(String name) {
		this.name = name;
		return this;
	}

	public NodeBuilder withNodeAttributes(List<KeyValue> nodeAttributes) {
    	this.nodeAttributes = nodeAttributes;
    	return this;
	}

	/**
	 * Takes an Integer, so a null passed here replaces the default 0 and reaches the Node as null.
	 */
	public NodeBuilder withNodeSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
        return this;
    }

    public NodeBuilder withNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
		return this;
	}
}
