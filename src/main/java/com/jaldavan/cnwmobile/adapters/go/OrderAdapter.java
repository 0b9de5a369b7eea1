/*
 * Lists orders from one of three server queries: watch list, active orders and recent deliveries,
 * each started by its own load method through the task manager. A successful non-null reply
 * replaces the whole list, and a null reply keeps the current rows. Every reply, success or error,
 * ends with the onDataLoaded callback so the caller can stop waiting. Rows show a main and a
 * detail label, and a pin icon opens the map for orders that carry a shipment id.
 */
package com.jaldavan.cnwmobile.adapters.go;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.go.OrderItemData;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.MapActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;

public class OrderAdapter extends ArrayAdapter<OrderItemData> {

    private int _layoutResourceId;
    private OnDataLoaded _onDataLoaded;

    /**
     * onDataLoaded must not be null, since every load reply calls it without a check.
     */
    public OrderAdapter(Context context, int resource, OnDataLoaded onDataLoaded) {
        super(context, resource);
        _layoutResourceId = resource;
        _onDataLoaded = onDataLoaded;
    }

    /**
     * showProgress is passed to the task manager unchanged. If two loads run at once, the reply
     * that arrives last decides which rows are shown.
     */
    public void loadDataWatchAsync(boolean showProgress) {
        TaskManager.GetWatchList(getContext(), new Callback<OrderItemData[]>() {
            @Override
            public void call(OrderItemData[] data) {
                if (data != null) {
                    // clear and addAll each notify the list by default, so the view redraws with
                    // the new orders; a null reply skips both and leaves the old rows.
                    clear();
                    addAll(data);
                }

                // Called even when no data came back, so a waiting indicator can always be closed.
                _onDataLoaded.onDataLoaded();
            }

            @Override
            public void callError(VolleyError e) {
                _onDataLoaded.onDataLoaded();
            }
        }, showProgress);
    }

    public void loadDataActiveAsync(boolean showProgress) {
        TaskManager.GetActiveOrders(getContext(), new Callback<OrderItemData[]>() {
            @Override
            public void call(OrderItemData[] data) {
                if (data != null) {
                    clear();
                    addAll(data);
                }

                _onDataLoaded.onDataLoaded();
            }

            @Override
            public void callError(VolleyError e) {
                _onDataLoaded.onDataLoaded();
            }
        }, showProgress);
    }

    public void loadDataDeliveriesAsync(boolean showProgress) {
        TaskManager.GetRecentDeliveries(getContext(), new Callback<OrderItemData[]>() {
            @Override
            public void call(OrderItemData[] data) {
                if (data != null) {
                    clear();
                    addAll(data);
                }

                _onDataLoaded.onDataLoaded();
            }

            @Override
            public void callError(VolleyError e) {
                _onDataLoaded.onDataLoaded();
            }
        }, showProgress);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        final OrderItemData data = getItem(position);
        TextView tvName = item.findViewById(R.id.tvName);
        TextView tvDescription = item.findViewById(R.id.tvDescription);
        ImageView ivIcon = item.findViewById(R.id.ivPin);


        tvName.setText(data.MasterTextLabel);
        tvDescription.setText(data.DetailTextLabel);

        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only orders with a shipment id open the map; tapping the pin on other rows does
                // nothing.
                if (data != null && data.ShipmentGUID != null) {
                    MapActivity.startActivity(getContext(), data);
                }
            }
        });

        return item;
    }
}
