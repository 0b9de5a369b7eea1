/*
 * Lists itinerary steps, marking completed ones with the completion icon and gray name text, and
 * inflates a new row for every position.
 */
package com.jaldavan.cnwmobile.adapters.go;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.go.ItineraryData;

public class ItineraryAdapter extends ArrayAdapter<ItineraryData> {

    private int _layoutResourceId;

    public ItineraryAdapter(Context context, int resource) {
        super(context, resource);
        _layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        ItineraryData data = getItem(position);

        TextView tvStepName = item.findViewById(R.id.tvStepName);
        ImageView ivIsCompleted = item.findViewById(R.id.ivIsCompleted);

        // Completed steps show the icon and switch the name to gray; since each row is freshly
        // inflated, steps not completed keep the layout's own text color without a reset.
        if (data.IsCompleted) {
            ivIsCompleted.setVisibility(View.VISIBLE);

            String color = "#5d738c"; // gray color;
            tvStepName.setTextColor(Color.parseColor(color));
        } else {
            // INVISIBLE keeps the icon's space, so the step name sits at the same place whether or
            // not the step is done.
            ivIsCompleted.setVisibility(View.INVISIBLE);
        }

        tvStepName.setText(data.StepName);

        // Only the final row drops its divider.
        if (position == getCount() - 1) {
            item.findViewById(R.id.vDivider).setVisibility(View.GONE);
        }

        return item;
    }
}
