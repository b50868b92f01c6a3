/*
 * Adapter that lists release codes as text rows, each with a delete icon that reports its code to
 * an optional Listener. setReleaseCodes swaps the whole backing list and refreshes the view.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;

import model.ReleaseCode;

import java.util.Collections;
import java.util.List;

public class ReleaseCodeAdapter extends BaseAdapter {
    public interface Listener {
        void onDelete(ReleaseCode releaseCode);
    }

    private final LayoutInflater inflater;

    /**
     * Starts empty, so getCount returns 0 until codes are set.
     */
    private List<ReleaseCode> releaseCodes = Collections.emptyList();

    private Listener listener;

    public ReleaseCodeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    private Context getContext() {
        return inflater.getContext();
    }

    private String formatReleaseCode(ReleaseCode releaseCode) {
        // Codes without an expiry date show "-" instead of a date formatted in the medium style of
        // the inflater's context.
        String expiryDate = releaseCode.hasExpiryDate()
                ? DateFormat.getMediumDateFormat(getContext()).format(releaseCode.getExpiryDate())
                : "-";
        // Yields four lines, for example "[C1]", then the name, then the description, then the
        // expiry label, a colon and the date.
        return String.format("[%s]%n%s%n%s%n%s: %s",
                releaseCode.getCode(),
                releaseCode.getName(),
                releaseCode.getDescription(),
                getContext().getString(R.string.settings_release_code_expiry_date),
                expiryDate);
    }

    @Override
    public ReleaseCode getItem(int position) {
        return releaseCodes.get(position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setReleaseCodes(List<ReleaseCode> releaseCodes) {
        // The given list itself is kept, and notifyDataSetChanged makes the attached list redraw;
        // later changes to that list need another call before they show.
        this.releaseCodes = releaseCodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return releaseCodes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v == null) {
            v = inflater.inflate(R.layout.release_code_list_item, parent, false);
        }
        ReleaseCode releaseCode = getItem(position);
        ((TextView) v.findViewById(R.id.descriptionTextView)).setText(formatReleaseCode(releaseCode));
        // The click listener is set again on every bind, so a recycled row deletes the code it now
        // shows and not the one it was first built for; with no listener the tap does nothing.
        v.findViewById(R.id.deleteImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDelete(releaseCode);
                }
            }
        });
        return v;
    }
}
