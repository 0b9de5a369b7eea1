/*
 * Shows a transfer-drop task and lets the user confirm it. The task comes from the hosting
 * activity's intent. Each time the fragment resumes, loadDataAsync fetches the task by its
 * EntityGUID through TaskManager. A successful result is kept in _alertData and written into the
 * manifest field, the drop-at field and the shipment list by loadControlValue. Confirm posts the
 * user GUID, the entity GUID and the comma-joined waybill numbers from _alertData, then closes the
 * activity on success. Every network callback returns early once getActivity() is null, so a
 * response that arrives after detaching changes nothing.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.transferdrop;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.task.transferdrop.TransferDropListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToDropData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.datamodel.TransferDropData;
import com.jaldavan.cnwmobile.datamodel.TransferDropPostData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class TransferDropTaskFragment extends BaseFragment {

    /**
     * Read from the intent in onCreateView, before onResume runs the first load, so its EntityGUID
     * is set for both the load and the update.
     */
    private TaskListItemData _taskData;
    /**
     * Last successful load result. It stays null until a load succeeds, and a failed load keeps
     * the earlier value.
     */
    private TransferDropData _alertData;

    private TextInputLayout _tilManifestNumberWrapper, _tilDropAtWrapper;

    private ListView _lvAlert;

    private TransferDropListAdapter _adapter;

    private boolean _isSavedViewState;

    public static TransferDropTaskFragment newInstance() {
        return new TransferDropTaskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);

        return inflater.inflate(R.layout.fragment_drop_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilManifestNumberWrapper = view.findViewById(R.id.tilManifestNumberWrapper);
        _tilDropAtWrapper = view.findViewById(R.id.tilDropAtWrapper);

        _lvAlert = view.findViewById(R.id.lvAlert);

        // The adapter gets both an item layout and a header layout, because getShipmentData puts a
        // header row at index 0.
        _adapter = new TransferDropListAdapter(
                getContext(),
                R.layout.transfer_drop_list_item,
                R.layout.transfer_drop_list_header_item);

        // Fills the form from a fresh TransferDropData so the fields have their placeholder text
        // while loadDataAsync is still running.
        loadControlValue(new TransferDropData());

        errorEnabled(false);

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDataAsync();
            }
        });
    }

    private void loadDataAsync(boolean showProgress) {
        TaskManager.SelectTaskTransferDrop(
                getContext(),
                _taskData.EntityGUID,
                new Callback<TransferDropData>() {
                    @Override
                    public void call(TransferDropData result) {
                        if (getActivity() == null) return;
                        // A failure with no error message is ignored without any notice, and the
                        // form keeps what it already showed.
                        if (result.IsSuccessful) {
                            _alertData = result;

                            loadControlValue(result);
                        } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                            Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void callError(VolleyError error) {
                        if (getActivity() == null) return;
                        // A network error on load closes the whole hosting activity rather than
                        // leaving an empty form.
                        getActivity().finish();
                    }
                },
                showProgress
        );
    }

    private void updateDataAsync() {
        // The connection is checked before building the request. When offline, only an error
        // dialog is shown and nothing is sent.
        if (isInternetOnline()) {
            TransferDropPostData data = new TransferDropPostData();
            data.UserGUID = LoginManager.getUserData_GUID();
            data.EntityGUID = _taskData.EntityGUID;

            // Built from the last loaded result, not from the rows the adapter shows.
            data.WaybillNumber = getWaybillNumberList();

            TaskManager.UpdateTaskTransferDrop(
                    getContext(),
                    data,
                    new Callback<EmptyData>() {
                        @Override
                        public void call(EmptyData result) {
                            if (getActivity() == null) return;
                            // Only success closes the screen. A failure shows the message and
                            // leaves the form open so the user can confirm again.
                            if (result.IsSuccessful) {
                                Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();

                                getActivity().finish();
                            } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                                Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void callError(VolleyError error) {
                        }
                    }
            );
        } else {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }

    /**
     * Joins the non-null waybill numbers with commas and no spaces. For example, shipments "A1",
     * null and "B2" give "A1,B2". With no loaded data or no shipments, it returns an empty string.
     */
    private String getWaybillNumberList() {
        String waybillNumberList = "";

        if (_alertData != null && _alertData.Shipments != null) {
            for (ShipmentToDropData shipmentData : _alertData.Shipments) {
                if (shipmentData.WaybillNumber != null) {
                    if (waybillNumberList.isEmpty()) {
                        waybillNumberList = shipmentData.WaybillNumber;
                    } else {
                        waybillNumberList += "," + shipmentData.WaybillNumber;
                    }
                }
            }
        }

        return waybillNumberList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads every time the fragment resumes, showing progress, so the form shows current
        // data after returning to it.
        loadDataAsync(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        errorEnabled(false);
    }

    /**
     * Turns the error area of both input wrappers on or off together.
     */
    private void errorEnabled(boolean flag) {
        _tilManifestNumberWrapper.setErrorEnabled(flag);
        _tilDropAtWrapper.setErrorEnabled(flag);
    }

    /**
     * Null or empty values show a single space instead. The manifest number goes through toString,
     * and both values pass through getLocationText before display.
     */
    private void loadControlValue(TransferDropData data) {
        if (data.ManifestNumber != null) {
            _tilManifestNumberWrapper.getEditText().setText(getLocationText(data.ManifestNumber.toString()));
        } else {
            _tilManifestNumberWrapper.getEditText().setText(" ");
        }

        if (data.DropAt != null && !data.DropAt.isEmpty()) {
            _tilDropAtWrapper.getEditText().setText(getLocationText(data.DropAt));
        } else {
            _tilDropAtWrapper.getEditText().setText(" ");
        }

        // When Shipments is null or empty, the adapter and the list keep whatever they showed
        // before.
        if (data.Shipments != null && !data.Shipments.isEmpty()) {
            _adapter.loadData(getShipmentData(data.Shipments));

            _lvAlert.setAdapter(_adapter);

            // Measuring waits 500 ms so the list has been laid out and has a width. It runs only
            // when there is a header plus at least one shipment row.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (_adapter.getCount() > 1) {
                        setListViewHeightBasedOnChildren(_lvAlert);
                        _lvAlert.setFocusable(false);
                    }
                }
            }, 500);
        }
    }

    /**
     * Makes new shipment objects that copy only ShipmentGUID and ShipmentNumber, then puts a
     * titled header row first. For example, two shipments give three rows with the header at index
     * 0.
     */
    private ArrayList<ShipmentToDropData> getShipmentData(ArrayList<ShipmentToDropData> data) {
        ArrayList<ShipmentToDropData> output = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                ShipmentToDropData sData = new ShipmentToDropData();
                sData.ShipmentGUID = data.get(i).ShipmentGUID;
                sData.ShipmentNumber = data.get(i).ShipmentNumber;
                output.add(sData);
            }
        }

        output.add(0, new ShipmentToDropData(getString(R.string.job_list_title)));

        return output;
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so it shows all rows at once. For example, three 40 px rows with a 1 px divider give
     * 120 + 2 = 122 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Each row may be no wider than the list's current width, while its height is left
        // unconstrained.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
