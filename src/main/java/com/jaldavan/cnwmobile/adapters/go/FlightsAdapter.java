/*
 * Lists flight entries as a main label with an optional detail line, inflating a new row for every
 * position and filled through the ArrayAdapter's own list.
 */
package com.jaldavan.cnwmobile.adapters.go;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.go.FlightData;

public class FlightsAdapter extends ArrayAdapter<FlightData> {

    private int _layoutResourceId;

    public FlightsAdapter(Context context, int resource) {
        super(context, resource);
        _layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        FlightData data = getItem(position);

        TextView tvName = item.findViewById(R.id.tvName);
        TextView tvDescription = item.findViewById(R.id.tvDescription);

        // A null detail label removes the description view, so the row shrinks to the main label;
        // an empty string still keeps the view and its space.
        if (data.DetailTextLabel == null) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setText(data.DetailTextLabel);
        }

        tvName.setText(data.MasterTextLabel);

        // Hides the divider under the final row only; other rows keep the layout's divider because
        // each row is newly inflated.
        if (position == getCount() - 1) {
            item.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }

        return item;
    }
}
