/*
 * List adapter that shows site items in two row layouts. Incompatible items get a dedicated layout
 * that shows only their name; all others get the base row with its icon and progress bars.
 * getItemViewType and getViewTypeCount tell the list about both layouts, so a recycled row is only
 * reused for an item of the same kind.
 */
package app.project.update;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;

import app.project.model.SiteItemState;

import java.util.List;

public class IncompatibleAwareAdapter extends NodeListAdapter {

    public IncompatibleAwareAdapter(List<SiteNode> items, Context context) {
        super(items, context);
    }

    enum ItemViewType {
        NORMAL_VIEW, INCOMPATIBLE_VIEW
    }

    private View createItemView(int viewType, ViewGroup parent) {
        if ( viewType == ItemViewType.INCOMPATIBLE_VIEW.ordinal() ) {
            return getInflater().inflate(R.layout.site_node_list_item_incompatible, parent, false);
        }

        return super.inflateItemView(parent);
    }

    @Override
    public int getItemViewType(int position) {
        SiteItem item = getItem(position);
        if ( SiteItemState.INCOMPATIBLE.equals(item.getState()) ) {
            return ItemViewType.INCOMPATIBLE_VIEW.ordinal();
        } else {
            return ItemViewType.NORMAL_VIEW.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteItem item = getItem(position);

        View view = convertView;

        if ( view == null ) {
            view = createItemView(getItemViewType(position), parent);
        }

        ((TextView)view.findViewById(R.id.listItemTitle)).setText(item.getName());

        // bindItem is skipped for incompatible items because the base stateIcon has no case for
        // INCOMPATIBLE and would throw IllegalStateException.
        if ( !SiteItemState.INCOMPATIBLE.equals(item.getState()) ) {
            super.bindItem(item, view);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal that getItemViewType returns, here 0 and 1.
        return ItemViewType.values().length;
    }
}
