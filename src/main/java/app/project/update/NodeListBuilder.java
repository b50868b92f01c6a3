/*
 * Collects the nodes and devices of one site project into a list of SiteItem wrappers for the list
 * adapters. Each wrapper reads its name, state and statistics from the project when it is called,
 * so nothing is copied when the wrapper is built. setNodes and addDevices append to the same list
 * in call order, and getItems returns that list itself.
 */
package app.project.update;

import ch.evvarix.cloud.sitemodel.model.Device;
import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;

import app.project.model.SiteItemState;
import site.SiteProject;

import java.util.ArrayList;
import java.util.List;

public class NodeListBuilder {

	private final SiteProject siteModel;
	private final List<SiteItem> items;

	public NodeListBuilder(SiteProject siteProject) {
		siteModel = siteProject;
		items = new ArrayList<>();
	}

	private void addNodes(List<? extends Node> nodes) {
		for ( Node node : nodes ) {
			SiteItem item = nodeItem(node);
			items.add(item);
		}
	}

	/**
	 * Device wrappers use the project's device-level statistics and state, node wrappers the
	 * node-level ones; the two are otherwise built the same way.
	 */
	private SiteItem deviceItem(Device device) {
		return new SiteItem<Device>() {
			@Override public NodeStatistics<CommissioningState> getCommissioningStats() {
				return siteModel.getDeviceCommissioningStatistics(device);
			}
			@Override public Device getItem() {
				return device;
			}
			@Override public NodeStatistics<DownloadState> getDownloadStats() {
				return siteModel.getDeviceDownloadStatistics(device);
			}
			@Override public String getName() {
				return device.getName();
			}
			@Override public SiteItemState getState() {
				return SiteItemState.fromState(siteModel.getDeviceState(device));
			}
		};
	}

	private SiteItem nodeItem(Node node) {
		return new SiteItem<Node>() {
			@Override public NodeStatistics<CommissioningState> getCommissioningStats() {
				return siteModel.getNodeCommissioningStatistics(node);
			}
			@Override public Node getItem() {
				return node;
			}
			@Override public NodeStatistics<DownloadState> getDownloadStats() {
				return siteModel.getNodeDownloadStatistics(node);
			}
			@Override public String getName() {
				return node.getName();
			}
			@Override public SiteItemState getState() {
				return SiteItemState.fromState(siteModel.getNodeState(node));
			}
		};
	}

	public List<SiteItem> getItems() {
		return items;
	}

	/**
	 * Despite its name, this appends: a second call adds the nodes again after the existing items,
	 * and null is ignored.
	 */
	public void setNodes(List<Node> nodes) {
		if ( nodes != null ) {
			addNodes(nodes);
		}
	}

	public void addDevices(List<Device> devices) {
		if ( devices != null ) {
			for ( Device device : devices ) {
				SiteItem item = deviceItem(device);
				items.add(item);
			}
		}
	}
}
