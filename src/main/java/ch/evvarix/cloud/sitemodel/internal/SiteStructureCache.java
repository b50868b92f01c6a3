/*
 * Indexes a site structure by node id, mapping each node to the SitePath that leads from the
 * project root down to it. The constructor walks the whole tree once; addRootNode and addNode
 * index new subtrees, removeNode drops entries, and every lookup reads only this map.
 */
package ch.evvarix.cloud.sitemodel.internal;

import ch.evvarix.cloud.sitemodel.SiteException;
import ch.evvarix.cloud.sitemodel.SitePath;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.cloud.sitemodel.model.NodeType;
import ch.evvarix.cloud.sitemodel.model.SiteStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Site structure cache helper class
 *
 */
public class SiteStructureCache {

	private Map<String, SitePath> idToSitePathMap;
	private String projectId;

	public SiteStructureCache(final SiteStructure aSiteStructure, final String aProjectId) {
		// projectId must be assigned before createSitePathsForNodesMap runs, because that method
		// reads the field to root every path.
		projectId = aProjectId;
		idToSitePathMap = createSitePathsForNodesMap(aSiteStructure);
	}

	/**
	 * Depth-first walk: the child's path is the parent's path with the child appended, stored
	 * under the child's id and then passed down as the parent path for each grandchild. A node
	 * whose id is already in the map overwrites the earlier entry.
	 */
	private void addChildToPath(Node aChildNode, SitePath aParentPath, Map<String, SitePath> aPathMap) {
		if (aChildNode == null) {
			return;
		}

		SitePath pathToChild = aParentPath.append(aChildNode);
		aPathMap.put(aChildNode.getId(), pathToChild);

		for (Node child : aChildNode.getChildren()) {
			addChildToPath(child, pathToChild, aPathMap);
		}
	}

	private Map<String, SitePath> createSitePathsForNodesMap(final SiteStructure aSiteStructure) {
		Map<String, SitePath> newMap = new HashMap<String, SitePath>();

		if (aSiteStructure != null) {
			for (Node node : aSiteStructure.getChildren()) {
				SitePath rootPath = new SitePath(projectId);
				addChildToPath(node, rootPath, newMap);
			}
		}
		return newMap;
	}

	/**
	 * Matching keys are collected first and removed in a second loop, since removing from the map
	 * while iterating its entry set would throw ConcurrentModificationException. Any path
	 * containing the node matches, so the node's own entry and each descendant's entry go.
	 */
	private void removeAllPathsContainingNode(final Node aNode) {
		List<String> pathsToFilter = new ArrayList<String>();

		for (Map.Entry<String, SitePath> entry : idToSitePathMap.entrySet()) {
			if (entry.getValue().getPath().contains(aNode)) {
				pathsToFilter.add(entry.getKey());
			}
		}

		for (String pathId : pathsToFilter) {
			idToSitePathMap.remove(pathId);
		}
	}

	public void addNode(Node aParentNode, Node aNewNode) throws SiteException {
		// The parent must already be indexed; otherwise a SiteException is thrown and nothing is
		// added.
		if (!idToSitePathMap.containsKey(aParentNode.getId())) {
			throw new SiteException("parent node not found");
		}
		addChildToPath(aNewNode, idToSitePathMap.get(aParentNode.getId()), idToSitePathMap);
	}

	public void addRootNode(Node aRootNode) {
		SitePath rootPath = new SitePath(projectId);
		addChildToPath(aRootNode, rootPath, idToSitePathMap);
	}

	public boolean containsNode(String aNodeId) {
		return idToSitePathMap.containsKey(aNodeId);
	}

	public Node getNodeWithId(String aNodeId) {
		SitePath sitePathForNode = idToSitePathMap.get(aNodeId);
		return sitePathForNode == null ? null : sitePathForNode.getLastNode();
	}

	public List<Node> getNodesOfType(NodeType aNodeType) {
		List<Node> nodes = new ArrayList<>();

		for (SitePath path : idToSitePathMap.values()) {
			Node node = path.getLastNode();
			NodeType nType = node.getNodeType();

			if (nType.equals(aNodeType)) {
				nodes.add(path.getLastNode());
			}
		}

		return nodes;
	}

	/**
	 * @param aNodeId
	 *            the NodeId of the node of which to return the SitePath.
	 * @return the sitePath for node or <code>null</code>
	 */
	public SitePath getSitePathForNode(String aNodeId) {
		return this.idToSitePathMap.get(aNodeId);
	}

	public void removeNode(Node aNode) {
		removeAllPathsContainingNode(aNode);
	}

}
