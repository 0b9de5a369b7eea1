/*
 * Lists the orders on the watch list. OrderAdapter loads its own data and reports back through
 * this fragment's onDataLoaded, which stops the refresh spinner. A load runs with progress on
 * every resume and without progress on pull-to-refresh. Tapping a row opens OrderFragment for that
 * order.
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

public class WatchFragment extends BaseFragment implements OnDataLoaded {
    private OrderAdapter _adapter;
    private ListView _lvWatch;
    private SwipeRefreshLayout _swipeRefreshLayout;

    public WatchFragment() {
    }

    public static WatchFragment newInstance() {
        return new WatchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_watch, container, false);
        return _swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _lvWatch = (ListView) findViewById(R.id.lvWatch);
        // this is passed as the OnDataLoaded listener, so the adapter can end the refresh spinner.
        _adapter = new OrderAdapter(getContext(), R.layout.order_list_item, this);

        _lvWatch.setAdapter(_adapter);
        _lvWatch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                OrderItemData item = _adapter.getItem(position);
                OptionDetailActivity.startActivity(getContext(), OrderFragment.class, "", OrderFragment.class.getSimpleName(), item);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume; each call replaces the previous listener.
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                _adapter.loadDataWatchAsync(false);
            }
        });
        // Reloads on every resume, including a return from an opened order.
        _adapter.loadDataWatchAsync(true);
    }

    @Override
    public void onDataLoaded() {
        // Stops the spinner after both pull-triggered and resume-triggered loads.
        _swipeRefreshLayout.setRefreshing(false);
    }
}
