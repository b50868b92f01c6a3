package ch.evvarix.cloud.sitemodel;

import ch.evvarix.cloud.sitemodel.model.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract site model leaf node aggregation algorithm.
 *
 * @param <T> value type
 */
public abstract class NodeAggregation<T> {

	public abstract T calculateValueForLeafNode(Node node);

	public abstract T calculateValueForCompositeNode(Node node, List<T> subtreeValues);

	/**
	 * Returns an aggregated value for a site model subtree rooted at the given site model node.
	 *
	 * The algorithm recursively calculates the aggregated value for all child nodes,
	 * then combines the non-null values with calculateValueForCompositeNode.
	 *
	 * @param node the root site model node of the subtree to calculate an aggregated value for
	 * @return the aggregated value of the whole subtree
	 */
	public final T calculateValueForSubtree(Node node) {

		// A null child list and an empty one are both treated as a leaf.
		if (node.getChildren() == null || node.getChildren().isEmpty())
			return calculateValueForLeafNode(node);

		// if the node has children, recursively calculate values for subtrees and combine them to a single value

		final List<T> subtreeValues = new ArrayList<T>();

		for (Node child : node.getChildren()) {
			T subtreeValue = calculateValueForSubtree(child);

			// Null results are dropped, so a node whose children all yield null gets an empty
			// list. Three children with one null give two values.
			if (subtreeValue != null)
				subtreeValues.add(subtreeValue);
		}

		// Values arrive in child order, minus the nulls.
		return calculateValueForCompositeNode(node, subtreeValues);
	}
}
