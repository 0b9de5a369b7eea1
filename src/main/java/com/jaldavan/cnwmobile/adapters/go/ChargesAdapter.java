/*
 * Lists charges as name and amount pairs, inflating a new row for every position from the layout
 * given to the constructor.
 */
package com.jaldavan.cnwmobile.adapters.go;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.go.ChargesData;

public class ChargesAdapter extends ArrayAdapter<ChargesData> {

    private int _layoutResourceId;

    /**
     * Starts with an empty ArrayAdapter list; rows appear once charges are added through add or
     * addAll.
     */
    public ChargesAdapter(Context context, int resource) {
        super(context, resource);
        _layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        ChargesData data = getItem(position);

        TextView tvName = item.findViewById(R.id.tvName);
        TextView tvValue = item.findViewById(R.id.tvValue);

        tvName.setText(data.Name);
        // Joins amount and currency with one space, so an amount of 12.5 with currency EUR shows
        // as 12.5 EUR.
        tvValue.setText(data.Amount + " " + data.CurrencyID);

        // Only the last row hides its divider; because each row is freshly inflated, the others
        // keep the layout's divider.
        if (position == getCount() - 1) {
            item.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }

        return item;
    }
}
