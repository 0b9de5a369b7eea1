/*
 * Lists reference entries as name and value pairs, inflating a new row for each position from the
 * layout passed in.
 */
package com.jaldavan.cnwmobile.adapters.go;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.go.ReferencesData;

public class ReferencesAdapter extends ArrayAdapter<ReferencesData> {

    private int _layoutResourceId;

    /**
     * Begins empty; references are added through the ArrayAdapter add methods.
     */
    public ReferencesAdapter(Context context, int resource) {
        super(context, resource);
        _layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        ReferencesData data = getItem(position);

        TextView tvName = item.findViewById(R.id.tvName);
        TextView tvValue = item.findViewById(R.id.tvValue);

        // Name and value are shown as given, with no formatting.
        tvName.setText(data.Name);
        tvValue.setText(data.Value);

        // The last row hides its divider; earlier rows keep the layout's divider because each row
        // is newly inflated.
        if (position == getCount() - 1) {
            item.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }

        return item;
    }
}
