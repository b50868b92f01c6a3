/*
 * Adapter that shows each ActionListItem as a row holding its title. When it is registered as the
 * list's item click listener, a tap runs that item's onSelected.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;

import java.util.List;

public class ButtonListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final List<? extends ActionListItem> items;
    private final LayoutInflater inflater;
    private final Context context;

    public ButtonListAdapter(List<? extends ActionListItem> items, Context context) {
        this.items = items;
        this.context = context;
        // The inflater is fetched once from the context and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ActionListItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is; only a null convertView inflates a new one, and the
        // title is reset either way.
        if (v == null) {
            v = inflater.inflate(R.layout.button_list_item, parent, false);
        }
        ((TextView) v.findViewById(R.id.listItemTitle)).setText(getItem(position).getTitle());
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ActionListItem treeListItem = getItem(position);
        treeListItem.onSelected();
    }
}
