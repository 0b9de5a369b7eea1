/*
 * Lists vehicles in a ListView backed by VehicleListAdapter, inside a swipe-to-refresh layout. The
 * adapter receives this fragment as its OnDataLoaded listener, so each load it finishes calls back
 * here to stop the refresh spinner. Loading starts on every resume with loadDataAsync(true), and a
 * swipe calls loadDataAsync(false). Tapping a row opens VehiclePickFragment in DetailActivity with
 * that row's data.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.vehicle.VehicleListAdapter;
import com.jaldavan.cnwmobile.datamodel.VehicleListItemData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;

public class VehicleListFragment extends BaseFragment implements OnDataLoaded {
    private SwipeRefreshLayout _swipeRefreshLayout;
    private VehicleListAdapter _adapter;
    private ListView _lvVehicle;

    public static VehicleListFragment newInstance() {
        return new VehicleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast to SwipeRefreshLayout, so fragment_vehicle_list must have one
        // as its root. It is kept for the refresh listener and for onDataLoaded.
        _swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_vehicle_list, container, false);
        return _swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _lvVehicle = (ListView) findViewById(R.id.lvVehicle);
        _adapter = new VehicleListAdapter(getContext(), R.layout.vehicle_list_item, this);
        _lvVehicle.setAdapter(_adapter);
        _lvVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position, a VehicleListItemData,
                // becomes the DetailActivity extra that VehiclePickFragment reads back.
                VehicleListItemData data = _adapter.getItem(position);
                DetailActivity.startActivity(getContext(), VehiclePickFragment.class, getResources().getString(R.string.vehicle_pick_title), "VehiclePickFragment", data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered in onResume, so the listener is set again on every resume before the fresh
        // load starts.
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                _adapter.loadDataAsync(false);
            }
        });
        _adapter.loadDataAsync(true);
    }

    @Override
    public void onDataLoaded() {
        // Ends the spinner that a swipe shows, once the adapter reports its load is done.
        _swipeRefreshLayout.setRefreshing(false);
    }
}
