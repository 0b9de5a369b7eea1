/*
 * Loads vehicles through TaskManager.VehicleList into this adapter and renders each one from the
 * layout passed to the constructor. When the callback delivers an array, loadDataAsync swaps the
 * adapter's contents, then notifies the OnDataLoaded listener whether or not the rows changed.
 */
package com.jaldavan.cnwmobile.adapters.vehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.VehicleListItemData;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;

/**
 * Vehicles available to the current user, one row per vehicle with its name and license number.
 */
public class VehicleListAdapter extends ArrayAdapter<VehicleListItemData> {

    /**
     * Layout inflated for every row; it must contain the tvName and tvDescription views that
     * getView looks up.
     */
    private int _layoutResourceId;
    private OnDataLoaded _onDataLoaded;

    public VehicleListAdapter(Context context, int resource, OnDataLoaded onDataLoaded) {
        super(context, resource);
        _layoutResourceId = resource;
        _onDataLoaded = onDataLoaded;
    }

    /**
     * A null result (the failure path of VehicleList, which then also calls callError) keeps the
     * old rows; a non-null array replaces them.
     */
    public void loadDataAsync(boolean showProgress) {
        TaskManager.VehicleList(getContext(), new Callback<VehicleListItemData[]>() {
            @Override
            public void call(VehicleListItemData[] data) {
                if (data != null) {
                    // Clearing first makes a reload replace the rows instead of appending
                    // duplicates of vehicles already shown.
                    clear();
                    addAll(data);
                }

                // Also runs for a null result, so the listener must not assume new rows arrived.
                _onDataLoaded.onDataLoaded();
            }

            @Override
            public void callError(VolleyError e) {
            }
        }, showProgress);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        VehicleListItemData data = getItem(position);
        TextView tvName = item.findViewById(R.id.tvName);
        TextView tvDescription = item.findViewById(R.id.tvDescription);

        tvName.setText(data.Name);
        tvDescription.setText(data.LicenseNumber);

        return item;
    }
}
