/*
 * Loads a confirmation alert for the task passed in through DetailActivity. It shows where the
 * goods are picked up from, lists the shipments under a title row, and posts a confirmation when
 * asked. _isPickup is set once from TaskType and picks either the pickup or the delivery endpoints
 * for both the load and the confirm calls. The data reloads on every resume; a successful confirm
 * shows a toast and closes the screen.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.task.pickupalert.PickupAlertListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.AlertData;
import com.jaldavan.cnwmobile.datamodel.AlertPostData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToPickupData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Pickup (CONFALERTPU) or delivery (CONFALERTDEL) confirmation alert: shows the alert's shipments
 * (a row opens its detail) and confirms it.
 */
public class AlertTaskDetailFragment extends BaseFragment {
    private TextInputLayout _tilPickupFromWrapper;
    private ListView _lvAlert;

    /**
     * Created empty in onViewCreated and attached to the list only after a successful load that
     * has shipments.
     */
    private PickupAlertListAdapter _adapter;
    private TaskListItemData _taskData;
    private boolean _isPickup;

    public AlertTaskDetailFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        // Picks the pickup or the delivery endpoints.
        _isPickup = "CONFALERTPU".equals(_taskData.TaskType);
        return inflater.inflate(R.layout.fragment_alert_task_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilPickupFromWrapper = view.findViewById(R.id.tilPickupFromWrapper);
        _tilPickupFromWrapper.setErrorEnabled(false);
        _lvAlert = view.findViewById(R.id.lvAlert);
        _adapter = new PickupAlertListAdapter(getContext(), R.layout.transfer_recover_alert_list_item, R.layout.transfer_recover_alert_list_header_item);
        _lvAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the title header, which opens nothing.
                ShipmentToPickupData item = _adapter._data.get(position);
                // The tapped shipment itself is passed as the extra for the detail screen.
                if (!item.isGroupHeader()) {
                    DetailActivity.startActivity(getContext(), PickupAlertTaskDetailFragment.class,
                            getString(R.string.shipment_detail_title), "PickupAlertTaskDetailFragment", item);
                }
            }
        });

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDataAsync();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The form is refreshed each time the screen comes back, for example after a shipment
        // detail closes, and the progress indicator is requested.
        loadDataAsync(true);
    }

    private void loadDataAsync(boolean useProgress) {
        Callback<AlertData> callback = new Callback<AlertData>() {
            @Override
            public void call(AlertData result) {
                // A failed reply without a message leaves the form as it was.
                if (result.IsSuccessful) {
                    loadControlValue(result);
                } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                    Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void callError(VolleyError error) {
                // Any network error while loading closes the whole screen.
                getActivity().finish();
            }
        };

        // One callback serves both endpoints, since both reply with AlertData.
        if (_isPickup)
            TaskManager.SelectConfirmPickupAlert(getContext(), _taskData.EntityGUID, callback, useProgress);
        else
            TaskManager.SelectConfirmDeliveryAlert(getContext(), _taskData.EntityGUID, callback, useProgress);
    }

    private void updateDataAsync() {
        // Offline, nothing is posted and an error dialog is shown.
        if (isInternetOnline()) {
            AlertPostData data = new AlertPostData();
            data.UserGUID = LoginManager.getUserData_GUID();
            // Only the user and the alert's EntityGUID are sent; none of the displayed values are
            // part of the confirmation.
            data.EntityGUID = _taskData.EntityGUID;

            Callback<EmptyData> callback = new Callback<EmptyData>() {
                @Override
                public void call(EmptyData result) {
                    if (result.IsSuccessful) {
                        Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                        // The screen closes only on success; a failed reply keeps it open for
                        // another try.
                        getActivity().finish();
                    } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                        Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                // A network error during confirm leaves the screen open with nothing shown.
                @Override
                public void callError(VolleyError error) {
                }
            };

            if (_isPickup)
                TaskManager.UpdateConfirmPickupAlert(getContext(), data, callback);
            else
                TaskManager.UpdateConfirmDeliveryAlert(getContext(), data, callback);
        } else {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }

    private void loadControlValue(AlertData value) {
        // A missing or empty PickupFrom shows a single space; otherwise getLocationText formats
        // it.
        if (value.PickupFrom != null && !value.PickupFrom.isEmpty())
            _tilPickupFromWrapper.getEditText().setText(getLocationText(value.PickupFrom));
        else
            _tilPickupFromWrapper.getEditText().setText(" ");

        // Without shipments the list and adapter are left alone, so any rows from an earlier load
        // stay.
        if (value.Shipments != null) {
            // The header goes in at index 0, so each shipment sits one position higher in the list.
            ArrayList<ShipmentToPickupData> list = new ArrayList<>(value.Shipments);
            // The copy above keeps result.Shipments unchanged. With three shipments the list holds
            // four rows, and a tap at position 2 reads the second shipment.
            list.add(0, new ShipmentToPickupData(getString(R.string.job_list_title)));
            _adapter.loadData(list);
            // Because the adapter is set here and not at creation, the list stays empty until data
            // has arrived.
            _lvAlert.setAdapter(_adapter);
        }
    }
}
