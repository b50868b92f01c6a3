/*
 * Adapter that turns a list of site items into rows with a state icon, a name and two sets of
 * progress bars. getView reuses the recycled row or inflates a new one, and then bindItem fills it
 * in. Each bar is sized by giving its view a layout weight equal to its share of the item's
 * statistics. The item list is kept by reference, not copied.
 */
package app.project.update;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.evvarix.nfcapp.R;
import ch.evvarix.vavap.sitemodelV2.model.NodeStatistics;
import ch.evvarix.vavap.sitemodelV2.model.state.CommissioningState;
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState;

import java.util.List;

public class NodeListAdapter extends BaseAdapter {

	private final List<? extends SiteItem> items;
	private final Context context;
	private final LayoutInflater inflater;

	public NodeListAdapter(List<? extends SiteItem> items, Context context) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Rebuilds the layout params with the new weight while keeping width and height. The cast
	 * requires the bar to sit in a LinearLayout; otherwise it throws ClassCastException.
	 */
	private void setWeight(float weight, View view) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		view.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height, weight));
	}

	private void updateCommissioningBars(View itemView, SiteItem item) {

		NodeStatistics<CommissioningState> stats = item.getCommissioningStats();

		// A float total makes each count division fractional: with 10 nodes, of which 6 are OK, 3
		// PENDING and 1 ERROR, the weights are OK 0.6, pending 0.3 and error 0.1.
		float total = stats.getTotalCount();

		float okBarWeight = 0f;
		// With no nodes, the pending bar gets all the weight and the others none.
		float missingBarWeight = 1f;
		float errorBarWeight = 0f;

		if( total > 0) {
			okBarWeight = (stats.getCount(CommissioningState.OK) / total);
			missingBarWeight = (stats.getCount(CommissioningState.PENDING) / total);
			errorBarWeight = (stats.getCount(CommissioningState.ERROR) / total);
		}

		setWeight(okBarWeight, itemView.findViewById(R.id.viewConfigured));
		setWeight(errorBarWeight, itemView.findViewById(R.id.viewError));
		setWeight(missingBarWeight, itemView.findViewById(R.id.viewPending));
	}

	private void updateDownloadBars(View itemView, SiteItem item) {

		NodeStatistics<DownloadState> stats = item.getDownloadStats();

		float total = stats.getTotalCount();

		// Only OK and ERROR get bars; with no nodes both weights stay 0.
		float okBarWeight = 0f;
		float errorBarWeight = 0f;

		if ( total > 0 ) {
			okBarWeight = (stats.getCount(DownloadState.OK) / total);
			errorBarWeight = (stats.getCount(DownloadState.ERROR) / total);
		}

		setWeight(okBarWeight, itemView.findViewById(R.id.viewDownloadedOk));
		setWeight(errorBarWeight, itemView.findViewById(R.id.viewDownloadedError));
	}

	/**
	 * Only OK, ERROR and PENDING have icons; any other state, such as INCOMPATIBLE, throws
	 * IllegalStateException.
	 */
	private int stateIcon(SiteItem item) {
		switch ( item.getState() ) {
			case OK:
				return R.drawable.ic_checkmark;
			case ERROR:
				return R.drawable.ic_exclamationmark;
			case PENDING:
				return R.drawable.ic_questionmark;
			default:
				throw new IllegalStateException("Unknown state: " + item.getState());
		}
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public SiteItem getItem(int position) {
		return items.get(position);
	}

	protected View inflateItemView(ViewGroup parent) {
		return inflater.inflate(R.layout.site_node_list_item, parent, false);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SiteItem item = getItem(position);

		View view = convertView;

		if ( view == null ) {
			view = inflateItemView(parent);
		}

		bindItem(item, view);

		return view;
	}

	/**
	 * Expects the view to contain the image, the title and all five bar views from
	 * site_node_list_item.
	 */
	protected void bindItem(SiteItem item, View view) {
		Drawable icon = ContextCompat.getDrawable(context, stateIcon(item));
		((ImageView)view.findViewById(R.id.listItemImage)).setImageDrawable(icon);
		((TextView)view.findViewById(R.id.listItemTitle)).setText(item.getName());
		updateCommissioningBars(view, item);
		updateDownloadBars(view, item);
	}
}
