package com.jaldavan.cnwmobile.ui.uiFragments.task.pickup;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.task.pickup.PickupJobListAdapter;
import com.jaldavan.cnwmobile.datamodel.PickupData;
import com.jaldavan.cnwmobile.datamodel.PickupJobDetailData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToPickupData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataLoaded;
import com.jaldavan.cnwmobile.ui.interfaces.pickup.OnPickupDataLoaded;
import com.jaldavan.cnwmobile.ui.interfaces.pickup.OnScanButtonClickListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;

/**
 * Job list of a pickup, shown inside PickupFragment. Its adapter is the only loader of the pickup:
 * the loaded data is kept here for the job detail screen and handed on to the target fragment.
 */
public class PickupJobListFragment extends BaseFragment implements OnPickupDataLoaded, OnDataLoaded {
    private static final String ARG_ENTITY_GUID = "ENTITY_GUID";

    PickupJobListAdapter _adapter;
    private ListView _lvJobList;
    private PickupData _pickupData;

    public PickupJobListFragment() { }

    public static PickupJobListFragment newInstance(String entityGUID) {
        PickupJobListFragment fragment = new PickupJobListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENTITY_GUID, entityGUID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pickup_job_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _lvJobList = view.findViewById(R.id.lvJobList);
        // The activity is the context because the adapter finishes it on a network error. The
        // target fragment (PickupFragment) opens the scanner for a row's scan button.
        _adapter = new PickupJobListAdapter(getActivity(), R.layout.pickup_job_list_item, R.layout.pickup_job_list_header_item,
                getArguments().getString(ARG_ENTITY_GUID), this, this, (OnScanButtonClickListener) getTargetFragment());
        _lvJobList.setAdapter(_adapter);
        _lvJobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the title header, which opens nothing.
                ShipmentToPickupData item = _adapter.getItem(position);
                if (!item.isGroupHeader()) {
                    PickupJobDetailData data = new PickupJobDetailData();
                    data.SelectedData = item;
                    data.PickupData = _pickupData;
                    // Request code 1 is the one PickupFragment reads PICKUP_JOB_DETAIL_DATA for.
                    DetailActivity.startActivityForResult(getActivity(), PickupJobDetailFragment.class,
                            getString(R.string.shipment_detail_title), "PickupJobDetailFragment", data, 1);
                }
            }
        });

        // Loaded once: a reload would replace the shipments and lose their ticks.
        _adapter.loadDataAsync(true);
    }

    @Override
    public void onPickupDataLoaded(PickupData pickupData) {
        _pickupData = pickupData;
        ((OnPickupDataLoaded) getTargetFragment()).onPickupDataLoaded(pickupData);

        // The list sits in the pickup form's scroll view, so it is given the full height of its
        // rows once they are laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setListViewHeightBasedOnChildren(_lvJobList);
            }
        }, 500);
    }

    @Override
    public void onDataLoaded() {
        // Called only when the load failed; the adapter then finishes the activity.
    }

    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
