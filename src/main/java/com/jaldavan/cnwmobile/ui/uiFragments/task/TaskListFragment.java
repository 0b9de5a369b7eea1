/*
 * Shows the user's task list with text search, scan-to-search and pull-to-refresh, and opens the
 * matching detail screen for a tapped task. A TaskListAdapter holds the data and does the
 * filtering. onResume resets a cached "job_list" entry and asks the adapter to reload, and
 * onDataLoaded stops the refresh spinner and re-applies whatever is in the search box. Tapping a
 * row maps the task's TaskType code to a detail fragment class, a tag and a title, then starts
 * DetailActivity with the item. On creation it also sends a location ping until one succeeds,
 * tracked by a static flag shared by all instances.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.task.TaskListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.GeoLocationData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.DetailScanActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.location.RootLocationScannerFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.alert.AlertTaskDetailFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.alert.TransferDropAlertTaskFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.alert.TransferRecoverAlertTaskFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.delivery.DeliveryFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.departtoairport.DepartToAirportFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.drop.DropFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.enroutetopickup.EnRouteToPickupFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.outfordelivery.OutForDeliveryFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.pickup.PickupFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.recover.RecoverFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.transferdrop.TransferDropTaskFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.transferrecover.TransferRecoverTaskFragment;

public class TaskListFragment extends BaseFragment implements OnDataLoaded, OnActivityResultListener, AdapterView.OnItemClickListener
{
    private TaskListAdapter _adapter;
    private SwipeRefreshLayout _swipeRefreshLayout;
    protected ImageView _ivReset;
    protected EditText _etSearch;
    private ImageView _ivScan;
    private ListView _lvTask;
    /**
     * Static, so it is shared by every instance for the life of the process; it turns true only
     * when a ping succeeds, so after a failed ping the next fragment created tries again.
     */
    private static boolean ping;

    public static TaskListFragment newInstance()
    {
        return new TaskListFragment();
    }

    public TaskListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!ping) {
            pingExecute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        _swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_task_list, container, false);
        // The layout's root view is the SwipeRefreshLayout itself, so the one inflated object
        // serves both as the returned view and as the refresh control.
        return _swipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _etSearch = (EditText) findViewById(R.id.etSearch);
        _ivReset = (ImageView) findViewById(R.id.ivReset);
        _ivScan = (ImageView) findViewById(R.id.ivScan);
        _lvTask = (ListView) findViewById(R.id.lvTask);

        // The fragment is passed to the adapter and also set as its click listener, so the adapter
        // can call onItemClick below; this is a separate route from the ListView's own item
        // listener further down.
        _adapter = new TaskListAdapter(getContext(), R.layout.task_list_item, R.layout.task_list_header_item, this);
        _adapter.setOnClickListener(this);

        _lvTask.setAdapter(_adapter);

        _etSearch.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

               }

               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {
                   // Filtering runs on every change, and the reset icon is visible only while the
                   // box holds text; for example, "AB" shows it and "" hides it.
                   _adapter.filterData(s.toString());
                   _ivReset.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
               }

               @Override
               public void afterTextChanged(Editable s) {

               }
           });

        _ivScan.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Request code 3 must match the check in onActivityResult, which puts the
                   // scanned value into the search box.
                   searchByScannerFragment(getString(R.string.search_key_hint), 3);
               }
           });

        _ivReset.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Setting the text to "" goes through the TextWatcher, which re-filters with an
                   // empty string and hides this icon.
                   _etSearch.setText("");
               }
           });

        // request refresh data
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
               @Override
               public void onRefresh() {
                   // Pull-to-refresh reloads with false, whereas onResume reloads with true; in
                   // both cases the spinner is stopped in onDataLoaded.
                   _adapter.loadDataAsync(false);
               }
           });

        _lvTask.setOnScrollListener(new AbsListView.OnScrollListener() {
               @Override
               public void onScrollStateChanged(AbsListView view, int scrollState) {

               }

               @Override
               public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                   // Pull-to-refresh is enabled only while the first row is at the top; for
                   // example, firstVisibleItem 4 disables it, so a downward swipe scrolls the list
                   // instead. The enabled state is left untouched while a refresh is running.
                   if (!_swipeRefreshLayout.isRefreshing()) {
                       _swipeRefreshLayout.setEnabled(firstVisibleItem == 0);
                   }
               }
           });

        _lvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // Follows the same path as onItemClick, but never clears the search text.
                   TaskListItemData item = _adapter.getItem(position);
                   String taskTitle = getTaskTitle(item);
                   startDetailActivity(item, taskTitle);
               }
           });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is reloaded after a detail screen
        // closes; the "job_list" cache entry is set to null before the reload.
        DataCach.setData("job_list", null);
        _adapter.loadDataAsync(true);
    }

    private void pingExecute() {
        LocationManager.runWithLocation(this, new OnLocationListener() {
            @Override
            public void onLocation(Location l, CallReason reason) {
                // The position is sent as "latitude,longitude", so 51.5 and -0.12 give
                // "51.5,-0.12"; without a location, null is sent. Errors are ignored and leave
                // ping false.
                TaskManager.Ping(getContext(), l != null ? Double.toString(l.getLatitude()) + "," + Double.toString(l.getLongitude()) : null, new Callback<GeoLocationData>() {
                    @Override
                    public void call(GeoLocationData result) {
                        ping = true;
                    }

                    @Override
                    public void callError(VolleyError error) {

                    }
                }, false);
            }
        }, true);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data)
    {
        if (requestCode == 3) {
            // The scanned number becomes the search text, and the TextWatcher then filters the
            // list by it; data and its extras must be non-null here.
            _etSearch.setText(data.getExtras().getString("SCANNER_SCANNING_NUMBER"));
        }
    }

    /**
     * Opens the scanner screen in DetailScanActivity with RootLocationScannerFragment; the result
     * comes back through onActivityResult with the same request code.
     */
    protected void searchByScannerFragment(String hint, int requestCode) {
        DetailScanActivity.startActivityForResult(getActivity(), RootLocationScannerFragment.class, getResources().getString(R.string.scanner_title), "RootScannerFragment", hint, requestCode);
    }

    private void startDetailActivity(TaskListItemData item, String title) {
        // Drops focus from the search box before the detail screen opens.
        _etSearch.clearFocus();

        String taskType = item.TaskType;

        // A switch on a String throws NullPointerException if TaskType is null, and a code not
        // listed opens nothing. CONFALERTPU and CONFALERTDEL both open AlertTaskDetailFragment and
        // differ only by tag and title.
        switch (taskType) {
            case "DEPTOAP":
                DetailActivity.startActivity(getContext(), DepartToAirportFragment.class, title, "DepartToAirportFragment", item);
                break;
            case "INROUTEPU":
                DetailActivity.startActivity(getContext(), EnRouteToPickupFragment.class, title, "EnRouteToPickupFragment", item);
                break;
            case "PICKUP":
                DetailActivity.startActivity(getContext(), PickupFragment.class, title, "PickupFragment", item);
                break;
            case "TRANSREC":
                DetailActivity.startActivity(getContext(), TransferRecoverTaskFragment.class, title, "TransferRecoverFragment", item);
                break;
            case "RECOVER":
                DetailActivity.startActivity(getContext(), RecoverFragment.class, title, "RecoverFragment", item);
                break;
            case "TRANSDROP":
                DetailActivity.startActivity(getContext(), TransferDropTaskFragment.class, title, "TransferDropFragment", item);
                break;
            case "DROP":
                DetailActivity.startActivity(getContext(), DropFragment.class, title, "DropFragment", item);
                break;
            case "OUTFORDEL":
                DetailActivity.startActivity(getContext(), OutForDeliveryFragment.class, title, "OutForDeliveryFragment", item);
                break;
            case "DELIVER":
                DetailActivity.startActivity(getContext(), DeliveryFragment.class, title, "DeliveryFragment", item);
                break;
            case "CONFALERTPU":
                DetailActivity.startActivity(getContext(), AlertTaskDetailFragment.class, title, "PickupAlertTaskDetailFragment", item);
                break;
            case "CONFALERTDEL":
                DetailActivity.startActivity(getContext(), AlertTaskDetailFragment.class, title, "DeliveryAlertTaskDetailFragment", item);
                break;
            case "TRANSRECALERTCONF":
                DetailActivity.startActivity(getContext(), TransferRecoverAlertTaskFragment.class, title, "TransferRecoverAlertFragment", item);
                break;
            case "TRANSDROPALERTCONF":
                DetailActivity.startActivity(getContext(), TransferDropAlertTaskFragment.class, title, "TransferDropAlertFragment", item);
                break;
        }
    }

    private String getTaskTitle(TaskListItemData item) {
        String taskType = item.TaskType;
        String title = "";
        // An unknown code keeps the initial "" and yields an empty title. For PICKUP, TRANSREC,
        // TRANSDROP and CONFALERTPU, a non-empty DisplayHeader on the item wins over the string
        // resource; for example, PICKUP with a DisplayHeader of null or "" falls back to
        // pickup_title.
        switch (taskType) {
            case "DEPTOAP":
                title = getResources().getString(R.string.depart_to_airport_title);
                break;
            case "INROUTEPU":
                title = getResources().getString(R.string.en_route_to_pickup_title);
                break;
            case "PICKUP":
                if (item.DisplayHeader != null && !item.DisplayHeader.isEmpty())
                    title = item.DisplayHeader;
                else
                    title = getResources().getString(R.string.pickup_title);
                break;
            case "TRANSREC":
                if (item.DisplayHeader != null && !item.DisplayHeader.isEmpty())
                    title = item.DisplayHeader;
                else
                    title = getResources().getString(R.string.transfer_recover_title);
                break;
            case "RECOVER":
                title = getResources().getString(R.string.recover_title);
                break;
            case "TRANSDROP":
                if (item.DisplayHeader != null && !item.DisplayHeader.isEmpty())
                    title = item.DisplayHeader;
                else
                    title = getResources().getString(R.string.transfer_drop_title);
                break;
            case "DROP":
                title = getResources().getString(R.string.drop_title);
                break;
            case "OUTFORDEL":
                title = getResources().getString(R.string.out_for_delivery_title);
                break;
            case "DELIVER":
                title = getResources().getString(R.string.delivery_title);
                break;
            case "CONFALERTPU":
                if (item.DisplayHeader != null && !item.DisplayHeader.isEmpty())
                    title = item.DisplayHeader;
                else
                    title = getResources().getString(R.string.pickup_alert_detail_title);
                break;
            case "CONFALERTDEL":
                title = getResources().getString(R.string.delivery_alert_detail_title);
                break;
            case "TRANSRECALERTCONF":
                title = getResources().getString(R.string.transfer_recover_alert_title);
                break;
            case "TRANSDROPALERTCONF":
                title = getResources().getString(R.string.transfer_drop_alert_title);
                break;
        }

        return title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskListItemData item = _adapter.getItem(position);
        String taskTitle = getTaskTitle(item);
        startDetailActivity(item, taskTitle);

        // When called with a null view, the search text is also cleared after the detail screen
        // starts, which through the TextWatcher resets the filter.
        if (view == null)
            _etSearch.setText("");
    }

    @Override
    public void onDataLoaded() {
        // Stops the spinner whether the load came from a pull or from onResume, then re-applies
        // any non-empty search text to the newly loaded data; with an empty box, no filter call is
        // made.
        _swipeRefreshLayout.setRefreshing(false);
        if (!_etSearch.getText().toString().isEmpty())
            _adapter.filterData(_etSearch.getText().toString());
    }
}
