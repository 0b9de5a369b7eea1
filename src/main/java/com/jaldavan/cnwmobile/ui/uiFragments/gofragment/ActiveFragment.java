/*
 * Shows active orders in a pull-to-refresh list backed by OrderAdapter, which fetches its own data
 * and calls back through onDataLoaded so the spinner can be stopped. The inflated root is the
 * SwipeRefreshLayout itself and is kept for later use. Each onResume reattaches the refresh
 * listener and reloads with the cache allowed, while a swipe reloads without it. Tapping a row
 * opens OrderFragment in OptionDetailActivity with that order.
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
 * display active order list
 */
public class ActiveFragment extends BaseFragment implements OnDataLoaded {
    private OrderAdapter _adapter;
    private ListView _lvActive;
    private SwipeRefreshLayout _swipeRefreshLayout;

    public ActiveFragment() {
    }

    public static ActiveFragment newInstance() {
        return new ActiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a SwipeRefreshLayout or this cast throws.
        this._swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_active, container, false);
        return this._swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this._lvActive = (ListView) this.findViewById(R.id.lvActive);

        // set adapter
        this._adapter = new OrderAdapter(this.getContext(), R.layout.order_list_item, this);
        // The adapter receives this fragment as its OnDataLoaded listener, which is how the
        // refresh spinner gets stopped.
        this._lvActive.setAdapter(this._adapter);

        this._lvActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
                _adapter.loadDataActiveAsync(false);
            }
        });

        // Runs every time the fragment returns to the front, not only once, so the list is
        // reloaded on each resume.
        this._adapter.loadDataActiveAsync(true);
    }

    @Override
    public void onDataLoaded() {
        // Called by the adapter after a load, ending the spinner started by a swipe.
        this._swipeRefreshLayout.setRefreshing(false);
    }
}
