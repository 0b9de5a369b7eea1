/*
 * Shows the drivers list with pull-to-refresh, filled through TaskManager.GetDriverList, and
 * switches between the list frame and a no-result layout depending on the reply. onViewCreated
 * wires the views, the adapter and the scroll, refresh, row-click and add-button handlers, then
 * starts the first load with the cache allowed. Every later reload goes through resetRequest with
 * the cache off, which empties the adapter before fetching again. Reloads come from a swipe, from
 * a create-screen result with request code 1 carrying the created flag, and from a DELETE change
 * reported through onDriverDataChanged.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.drivers.DriversListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.DriversData;
import com.jaldavan.cnwmobile.datamodel.DriversItemData;
import com.jaldavan.cnwmobile.lib.widget.PopupWindowAtLocation;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.interfaces.driver.OnDriverDataChanged;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * drivers list screen
 */
public class DriversFragment extends BaseFragment implements OnDriverDataChanged, OnActivityResultListener {
    private SwipeRefreshLayout _swipeRefreshLayout;
    private FrameLayout _flHasDrivers;
    private LinearLayout _llNoResultDrivers;
    /**
     * One popup instance is built here and handed to the adapter, so all rows share it.
     */
    private PopupWindowAtLocation _popupWindow;
    private ListView _lvDrivers;
    private DriversListAdapter _adapter;

    public DriversFragment() {
    }

    public static DriversFragment newInstance() {
        return new DriversFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drivers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this._swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this._flHasDrivers = view.findViewById(R.id.flHasDriver);
        this._llNoResultDrivers = view.findViewById(R.id.llNoResultDrivers);
        this._lvDrivers = view.findViewById(R.id.lvDrivers);
        FloatingActionButton fab = view.findViewById(R.id.faAddNewDriver);
        fab.setImageResource(R.drawable.icon_add_driver_img);

        this._popupWindow = new PopupWindowAtLocation(this.getActivity(), R.layout.driver_item_popupwindow);
        // The adapter starts with an empty list; rows arrive only from loadDriversDataAsync, which
        // appends them.
        this._adapter = new DriversListAdapter(this.getActivity(), this._popupWindow, this, R.layout.drivers_list_item, new ArrayList<DriversItemData>());

        this._lvDrivers.setAdapter(this._adapter);
        this._lvDrivers.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // The refresh state is left alone while a refresh runs, so the spinner's gesture
                // is not switched off mid-refresh.
                if(!_swipeRefreshLayout.isRefreshing()){
                    // Refresh is allowed only when the list has no rows or the first visible row's
                    // top sits at the list's top edge; otherwise a downward swipe scrolls the list
                    // instead of reloading.
                    _swipeRefreshLayout.setEnabled(_lvDrivers.getChildCount() == 0 || _lvDrivers.getChildAt(0).getTop() == 0);
                }
            }
        });
        this._swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual swipe always skips the cache so the user gets fresh data.
                resetRequest(false);
            }
        });

        _lvDrivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DriversItemData item = _adapter.getItem(position);
                // The tapped row's data object is passed to the detail screen.
                DetailActivity.startActivity(getContext(), DriverDetailFragment.class, getString(R.string.driver_title), "DriverDetailFragment", item);
            }
        });


        // floating action button event
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 here must match the check in onActivityResult, or a new driver
                // will not trigger a reload.
                DetailActivity.startActivityForResult(getActivity(), DriverCreateFragment.class, getString(R.string.driver_title), "DriverCreateFragment", null, 1);
            }
        });

        // The first load may be served from the cache.
        resetRequest(true);
    }

    /**
     * Clearing first matters because loadDriversDataAsync appends with addAll; without it, each
     * reload would duplicate every row.
     */
    private void resetRequest(boolean useCache) {
        _adapter.clear();
        _adapter.notifyDataSetChanged();

        loadDriversDataAsync(useCache);
    }

    private void loadDriversDataAsync(boolean useCache) {
        TaskManager.GetDriverList(this.getActivity(), new Callback<DriversData>() {
            @Override
            public void call(DriversData driversData) {
                // The spinner is stopped on every reply, successful or not.
                _swipeRefreshLayout.setRefreshing(false);

                if (driversData.IsSuccessful) {
                    // A successful reply with a null list changes nothing, so the adapter stays
                    // empty after the reset.
                    if (driversData.Drivers != null) {
                        _adapter.addAll(driversData.Drivers);
                        _adapter.notifyDataSetChanged();

                        // An empty list shows the no-result layout (the adapter was cleared, so
                        // its count is 0) and hides the list frame.
                        if (driversData.Drivers.size() == 0) {
                            if (_adapter.getCount() == 0) {
                                _llNoResultDrivers.setVisibility(View.VISIBLE);
                            }

                            toggleView(_flHasDrivers, false);
                        } else {
                            // Passing "count == 0" as invisible shows the list
                            // frame when there are rows and hides it when there are none.
                            toggleView(_flHasDrivers, _adapter.getCount() == 0);
                            _llNoResultDrivers.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // On failure the list stays cleared; a toast appears only if a non-empty
                    // message came back.
                    if (driversData.ErrorMessage != null && !driversData.ErrorMessage.isEmpty()) {
                        Toast.makeText(getActivity(), driversData.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                // A missing connection hides the no-result layout; other errors leave the views as
                // they were.
                if (error instanceof NoConnectionError) {
                    _llNoResultDrivers.setVisibility(View.INVISIBLE);
                }
            }
        }, useCache);
    }

    /**
     * A true value hides the layout and false shows it.
     */
    private void toggleView(FrameLayout layout, boolean invisible) {
        if (invisible) {
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 1) {
            // The extra defaults to false, so a result without it does not reload.
            if (data.getBooleanExtra("DRIVER_CREATED_DATA", false)) {
                resetRequest(false);
            }
        }
    }

    @Override
    public void onDriverDataChanged(Driver driver) {
        // Only DELETE reloads the list; any other change value is ignored.
        switch (driver) {
            case DELETE:
                resetRequest(false);
                break;
        }
    }
}
