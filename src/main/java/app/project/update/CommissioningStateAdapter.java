/*
 * Adapts a list of CommissioningState values for a spinner-style list, rendering the closed view
 * and the drop-down rows identically through createView. Each state maps to a background color, an
 * icon and a text resource. The three lookups switch on OK, ERROR and PENDING and throw
 * IllegalStateException for any other value.
 */
package app.project.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;

import java.util.List;

public class CommissioningStateAdapter extends BaseAdapter {

    private final List<CommissioningState> states;
    private final Context context;
    private final LayoutInflater inflater;

    public CommissioningStateAdapter(Context context, List<CommissioningState> states) {
        this.states = states;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns a color resource id, not a color value, so callers pass it to setBackgroundResource.
     */
    private int getStateColor(CommissioningState state) {
        switch (state) {
            case OK:
                return R.color.site_node_background_ok;
            case ERROR:
                return R.color.site_node_background_error;
            case PENDING:
                return R.color.site_node_background;
            default:
                throw new IllegalStateException("Unknown state: " + state);

        }
    }

    private int getStateIcon(CommissioningState state) {
        switch (state) {
            case OK:
                return R.drawable.ic_checkmark;
            case ERROR:
                return R.drawable.ic_exclamationmark;
            case PENDING:
                return R.drawable.ic_questionmark;
            default:
                throw new IllegalStateException("Unknown state: " + state);

        }
    }

    private int getStateText(CommissioningState state) {
        switch (state) {
            case OK:
                return R.string.state_ok;
            case ERROR:
                return R.string.state_error;
            case PENDING:
                return R.string.state_pending;
            default:
                throw new IllegalStateException("Unknown state: " + state);

        }
    }

    /**
     * convertView is not reused, so a new row is inflated on each call. The same color resource is
     * applied to the row, its text and its icon, so the whole row shares one background.
     */
    public View createView(int position, View convertView, ViewGroup parent) {
        // Passing parent with attachToRoot false lets the layout's parameters be resolved without
        // adding the row to parent.
        View view = this.inflater.inflate(R.layout.state_spinner, parent, false);
        int color = this.getStateColor(this.states.get(position));
        view.setBackgroundResource(color);

        TextView textView = (TextView) view.findViewById(R.id.sub_text_seen);
        textView.setText(this.getStateText(this.states.get(position)));
        textView.setBackgroundResource(color);

        ImageView imageView = (ImageView) view.findViewById(R.id.left_pic);
        imageView.setImageResource(this.getStateIcon(this.states.get(position)));
        imageView.setBackgroundResource(color);
        return view;
    }

    /**
     * Reads straight from the list passed to the constructor; the adapter keeps that reference, so
     * later changes to the list show up here.
     */
    @Override
    public CommissioningState getItem(int position) {
        return this.states.get(position);
    }

    @Override
    public int getCount() {
        return this.states.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.createView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.createView(position, convertView, parent);
    }
}
