/*
 * Maps site node types to localized labels from string resources. The box label is fixed; the node
 * label depends on the node's type.
 */
package app.project.update;

import android.content.Context;

import ch.evvarix.cloud.sitemodel.model.Node;
import ch.evvarix.nfcapp.R;

public final class NodeTypeNames {

	public static String getBoxLabel(Context ctx) {
		return ctx.getString(R.string.box);
	}

	public static String getNodeTypeLabel(Context ctx, Node node) {
		switch ( node.getNodeType() ) {
			case SITE:
				return ctx.getString(R.string.nodetype_site);
			case BUILDING:
				return ctx.getString(R.string.nodetype_building);
			case BUILDING_PART:
				return ctx.getString(R.string.nodetype_buildingpart);
			case FLOOR:
				return ctx.getString(R.string.nodetype_floor);
			case UNIT:
				return ctx.getString(R.string.nodetype_unit);
			case ROOM:
				return ctx.getString(R.string.nodetype_room);
			case ZONE:
				return ctx.getString(R.string.nodetype_zone);
			// Any type without a case here throws IllegalArgumentException rather than returning a
			// label.
			default:
				throw new IllegalArgumentException("node is of unknown type");
		}
	}
}
