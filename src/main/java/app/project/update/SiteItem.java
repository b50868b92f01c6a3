package app.project.update;

import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;

import app.project.model.SiteItemState;

/**
 * T is the wrapped model object; NodeListBuilder uses Node and Device. Those implementations
 * compute statistics and state on every call.
 */
public interface SiteItem<T> {

	/**
	 * Get name of the node
	 * @return name of node
	 */
	String getName();

	/**
	 * Get statistics about the commissioning states of the node
	 * @return states
	 */
	NodeStatistics<CommissioningState> getCommissioningStats();

	/**
	 * Get statistics about the download states of the node
	 * @return states
	 */
	NodeStatistics<DownloadState> getDownloadStats();

	/**
	 * State of node
	 */
	SiteItemState getState();

	/**
	 * Get corresponding node object
	 */
	T getItem();
}
