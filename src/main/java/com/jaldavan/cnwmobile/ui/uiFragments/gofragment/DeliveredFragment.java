/*
 * Shows delivered orders in a pull-to-refresh list backed by OrderAdapter, which loads the data
 * and calls onDataLoaded so the spinner can be stopped. It mirrors the active-order screen but
 * loads through loadDataDeliveriesAsync. Each onResume reattaches the refresh listener and reloads
 * with the cache allowed, while a swipe reloads without it. Tapping a row opens OrderFragment in
 * OptionDetailActivity with that order.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.gofragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.go.OrderAdapter;
import com.jaldavan.cnwmobile.datamodel.go.OrderItemData;
import com.jaldavan.cnwmobile.ui.OptionDetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;

/**
 * display delivered order list
 */
public class DeliveredFragment extends BaseFragment implements OnDataLoaded {
    private ListView _lvDelivered;
    private OrderAdapter _adapter;
    private SwipeRefreshLayout _swipeRefreshLayout;

    public DeliveredFragment() {
    }

    public static DeliveredFragment newInstance() {
        return new DeliveredFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a SwipeRefreshLayout for this cast to succeed; the reference
        // is kept for the refresh listener and the spinner.
        this._swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_delivered, container, false);
        return this._swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this._lvDelivered = (ListView) this.findViewById(R.id.lvDelivered);

        // set adapter
        this._adapter = new OrderAdapter(this.getContext(), R.layout.order_list_item, this);
        // This fragment is passed to the adapter as its OnDataLoaded listener.
        this._lvDelivered.setAdapter(this._adapter);

        this._lvDelivered.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderItemData item = _adapter.getItem(position);

                OptionDetailActivity.startActivity(getContext(), OrderFragment.class, "", "OrderFragment", item);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        this._swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe skips the cache and asks for fresh deliveries.
                _adapter.loadDataDeliveriesAsync(false);
            }
        });

        // Runs on every resume, so the list reloads each time the screen comes back to the front.
        this._adapter.loadDataDeliveriesAsync(true);
    }

    @Override
    public void onDataLoaded() {
        // Called by the adapter after a load finishes, ending the swipe spinner.
        this._swipeRefreshLayout.setRefreshing(false);
    }
}
