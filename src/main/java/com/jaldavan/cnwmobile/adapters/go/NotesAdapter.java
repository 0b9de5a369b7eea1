/*
 * Lists note descriptions in rows inflated fresh for each position from the layout passed in.
 */
package com.jaldavan.cnwmobile.adapters.go;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.go.NotesData;

/**
 * Shows one description per note.
 */
public class NotesAdapter extends ArrayAdapter<NotesData> {

    private int _layoutResourceId;

    /**
     * The adapter starts empty; notes are added through the ArrayAdapter add methods.
     */
    public NotesAdapter(Context context, int resource) {
        super(context, resource);
        _layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        NotesData data = getItem(position);
        TextView tvDescription = item.findViewById(R.id.tvDescription);
        tvDescription.setText(data.Description);

        // Hides the divider under the last note only, so two notes show one divider and a single
        // note shows none.
        if (position == getCount() - 1) {
            item.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }

        return item;
    }
}
