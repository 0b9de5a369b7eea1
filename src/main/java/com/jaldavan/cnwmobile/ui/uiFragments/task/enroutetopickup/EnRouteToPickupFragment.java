/*
 * Shows the en-route-to-pickup step of one task and lets the user mark it. Each resume loads, by
 * the task's entity GUID, the pickup place, the quoted time and the shipments to pick up. The
 * first two fill text fields, and the shipments become an expandable list with one group per
 * shipment, named by its delivery place, and six detail rows under each. The done button checks
 * for a connection, waits for a location from LocationManager and posts the user, task, comment
 * and coordinates. Success shows a message and closes the activity, while a failed load also
 * closes it.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.enroutetopickup;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.task.routetopickup.ExpandListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.ExpandableGroupItemData;
import com.jaldavan.cnwmobile.datamodel.ExpandableListItemData;
import com.jaldavan.cnwmobile.datamodel.InRouteToPickupData;
import com.jaldavan.cnwmobile.datamodel.InRouteToPickupPostData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToPickupData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EnRouteToPickupFragment extends BaseFragment {

    private TextInputLayout _tilPickupFromWrapper;
    private TextInputLayout _tilQuotedDateTimeWrapper;
    private TextInputLayout _tilCommentWrapper;
    private ExpandableListView _elvRoute;
    private ExpandListAdapter _listAdapter;
    /**
     * Group headers for the list; the position i of each header is also its key in _listItemData.
     */
    private ArrayList<ExpandableGroupItemData> _listDataHeader;
    /**
     * Child rows per group, keyed by shipment index; a LinkedHashMap keeps the keys in insertion
     * order, 0 to n-1.
     */
    private LinkedHashMap<Integer, List<ExpandableListItemData>> _listItemData;

    /**
     * Set in onCreateView from the host activity's intent; its EntityGUID keys the load and the
     * update.
     */
    private TaskListItemData _taskData;
    private boolean _isSavedViewState;

    public EnRouteToPickupFragment() { }

    public static EnRouteToPickupFragment newInstance() {
        return new EnRouteToPickupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        return inflater.inflate(R.layout.fragment_en_route_to_pickup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _elvRoute = view.findViewById(R.id.elvRoute);
        _tilPickupFromWrapper = view.findViewById(R.id.tilPickupFromWrapper);
        _tilQuotedDateTimeWrapper = view.findViewById(R.id.tilQuotedDateTimeWrapper);
        _tilCommentWrapper = view.findViewById(R.id.tilCommentWrapper);

        // Placeholders before the server answers; the shipment list has no adapter until the first
        // successful load.
        loadControlValue(new InRouteToPickupData());

        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDataAsync();
            }
        });

        errorEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen rebuilds the list from fresh server
        // data.
        loadDataAsync(true);
    }

    private void loadDataAsync(boolean showProgress) {
        Callback<InRouteToPickupData> callback = new Callback<InRouteToPickupData>() {
            @Override
            public void call(InRouteToPickupData objectResult) {
                // The answer may come after the screen was left.
                if (getActivity() == null) return;
                if (objectResult.IsSuccessful) {
                    loadControlValue(objectResult);

                    // prepare list data
                    _listDataHeader = new ArrayList<>();
                    _listItemData = new LinkedHashMap<>();

                    for (int i = 0; i < objectResult.Shipments.size(); i++) {
                        ShipmentToPickupData item = objectResult.Shipments.get(i);

                        // Group i is labelled with the shipment's delivery place; with two
                        // shipments the headers get indexes 0 and 1 and the map keys 0 and 1, each
                        // holding six rows.
                        _listDataHeader.add(new ExpandableGroupItemData(i, item.DeliverTo));

                        // Adding child data
                        List<ExpandableListItemData> childItems = new ArrayList<>();
                        // Row order here is the display order: order number, reference, pieces,
                        // weight, weight unit and contents, each a label from resources beside the
                        // shipment's value.
                        childItems.add(new ExpandableListItemData(getString(R.string.order_number_text), item.OrderNumber));
                        childItems.add(new ExpandableListItemData(getString(R.string.reference_text), item.Reference));
                        childItems.add(new ExpandableListItemData(getString(R.string.pieces_text), item.Pieces.toString()));
                        childItems.add(new ExpandableListItemData(getString(R.string.weight_text), item.Weight.toString()));
                        childItems.add(new ExpandableListItemData(getString(R.string.weight_uom_text), item.WeightUOM));
                        childItems.add(new ExpandableListItemData(getString(R.string.contents_text), item.Contents));

                        _listItemData.put(i, childItems);
                    }

                    // The adapter takes the group and row layouts plus both collections, which
                    // must share indexes so each header finds its children.
                    _listAdapter = new ExpandListAdapter(getActivity(),
                            R.layout.route_list_group_layout,
                            R.layout.route_list_item_layout,
                            _listDataHeader, _listItemData);

                    // setting list adapter
                    _elvRoute.setAdapter(_listAdapter);

                    // expand all groups
                    for (int i = 0; i < _listDataHeader.size(); i++) {
                        // Groups are expanded only after setAdapter, since the view has no groups
                        // to open before then; every shipment starts open.
                        _elvRoute.expandGroup(i);
                    }
                } else {
                    // An unsuccessful result leaves earlier fields and list as they were and shows
                    // the server's message only when it is non-empty.
                    if (objectResult.ErrorMessage != null &&
                            !objectResult.ErrorMessage.isEmpty()) {

                        Toast.makeText(getActivity(), objectResult.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void callError(VolleyError error) {
                if (getActivity() == null) return;
                // A transport failure on load closes the host activity.
                getActivity().finish();
            }
        };

        TaskManager.SelectInRouteToPickup(getContext(), _taskData.EntityGUID, callback, showProgress);
    }

    private void updateDataAsync() {
        // Offline, nothing is posted and the user gets the error dialog.
        if (isInternetOnline()) {
            // The post waits for LocationManager's callback, which may pass a null location; the
            // call reason is not used.
            LocationManager.runWithLocation(this, new OnLocationListener() {
                @Override
                public void onLocation(Location location, CallReason callReason) {
                    updateEnRouteToPickupInternal(location);
                }
            }, true);
        } else {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }

    private void updateEnRouteToPickupInternal(Location location) {
        InRouteToPickupPostData postData = new InRouteToPickupPostData();

        // The post carries only the user GUID, the task's entity GUID, the trimmed comment and the
        // location string.
        postData.UserGUID = LoginManager.getUserData_GUID();
        postData.EntityGUID = _taskData.EntityGUID;
        postData.Comment = _tilCommentWrapper.getEditText().getText().toString().trim();
        // Latitude and longitude joined by a comma, for example 40.1 and 8.75 give "40.1,8.75";
        // null when no location came.
        postData.LocationData = (location != null) ? location.getLatitude() + "," + location.getLongitude() : null;

        Callback<EmptyData> callback = new Callback<EmptyData>() {
            @Override
            public void call(EmptyData objectResult) {
                if (getActivity() == null) return;
                if (objectResult.IsSuccessful) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    // Success ends this step by closing the activity; a failed result keeps the
                    // screen for another try.
                    getActivity().finish();
                } else {
                    if(objectResult.ErrorMessage != null &&
                            !objectResult.ErrorMessage.isEmpty()){

                        Toast.makeText(getActivity(), objectResult.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void callError(VolleyError error) {
                // RequestManager has already shown the error dialog; the screen stays for a retry.
                System.out.println();
            }
        };
        TaskManager.UpdateInRouteToPickup(getContext(), postData, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A fragment destroyed before its view was made has no wrappers to reset.
        if (_tilPickupFromWrapper != null)
            errorEnabled(false);
    }

    /**
     * Sets error display on all three wrappers at once; they must already be bound by
     * onViewCreated.
     */
    private void errorEnabled(boolean value) {
        _tilPickupFromWrapper.setErrorEnabled(value);
        _tilQuotedDateTimeWrapper.setErrorEnabled(value);
        _tilCommentWrapper.setErrorEnabled(value);
    }

    private void loadControlValue(InRouteToPickupData objectData) {
        if(objectData.PickupFrom != null &&
                !objectData.PickupFrom.isEmpty()) {

            _tilPickupFromWrapper.getEditText().setText(objectData.PickupFrom.toString());
        }
        else{
            _tilPickupFromWrapper.getEditText().setText(" ");
        }

        if(objectData.QuotedDateTimeDisplay != null &&
                !objectData.QuotedDateTimeDisplay.isEmpty()) {

            _tilQuotedDateTimeWrapper.getEditText().setText(objectData.QuotedDateTimeDisplay);
        }
        else{
            // Null or empty values are written as a single space, so old text from an earlier load
            // is always replaced.
            _tilQuotedDateTimeWrapper.getEditText().setText(" ");
        }
    }
}
