/*
 * Shows a transfer-drop alert for one task and lets the user pick a driver and confirm. The task
 * comes from the intent in onCreateView. onViewCreated fills the fields from a freshly built
 * TransferDropAlertData, and onResume then fetches the real alert through TaskManager and refills
 * them with loadControlValue. Tapping the driver field loads the driver list into a dialog. The
 * picked driver is kept in _driverData, which both loadControlValue and updateDataAsync read.
 * Confirm posts the user, task and chosen courier IDs, and finishes the activity on success.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.alert;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.drivers.DriversListAdapter;
import com.jaldavan.cnwmobile.adapters.task.transferdrop.TransferDropListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.DriversData;
import com.jaldavan.cnwmobile.datamodel.DriversItemData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToDropData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.datamodel.TransferDropAlertData;
import com.jaldavan.cnwmobile.datamodel.TransferDropAlertPostData;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class TransferDropAlertTaskFragment extends BaseFragment {

    private boolean                         _isSavedViewState;
    /**
     * Holds the last successful server reply; only loadDataAsync assigns it.
     */
    private TransferDropAlertData           _alertData;
    private TaskListItemData                _taskData;
    /**
     * Stays null until the user picks a row in the driver dialog. While it is null, Confirm sends
     * a null CourierID and the driver field shows a blank.
     */
    private DriversItemData                 _driverData;

    private TextInputLayout                 _tilManifestNumberWrapper;
    private TextInputLayout                 _tilDropAtWrapper;
    private TextInputLayout                 _tilDriverWrapper;
    private ListView                        _lvAlert;
    /**
     * Created once per view in onViewCreated and reused by every reload in loadControlValue.
     */
    private TransferDropListAdapter         _adapter;

    public static TransferDropAlertTaskFragment newInstance(){
        return new TransferDropAlertTaskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        return inflater.inflate(R.layout.fragment_drop_alert_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilManifestNumberWrapper               = view.findViewById(R.id.tilManifestNumberWrapper);
        _tilDropAtWrapper                       = view.findViewById(R.id.tilDropAtWrapper);
        _tilDriverWrapper                       = view.findViewById(R.id.tilDriverWrapper);
        _lvAlert                                = view.findViewById(R.id.lvAlert);
        // The second layout is for the header row that getShipmentData puts at index 0; the first
        // is for the shipment rows.
        _adapter                                = new TransferDropListAdapter(getContext(), R.layout.transfer_drop_alert_list_item, R.layout.transfer_drop_alert_list_header_item);

        _tilDriverWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDriverDialog(true);
            }
        });

        // Sets every field before the network reply from onResume arrives, using a data object
        // that has no server values in it.
        loadControlValue(new TransferDropAlertData());
        errorEnabled(false);

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDataAsync();
            }
        });
    }

    private void loadDataAsync(boolean showProgress){
        // A reply that arrives after the fragment is detached is dropped, since there is no
        // activity left to show it.
        TaskManager.SelectTaskTransferDropAlert(getContext(), _taskData.EntityGUID,
                new Callback<TransferDropAlertData>() {
                    @Override
                    public void call(TransferDropAlertData data) {
                        if(getActivity() == null) return;
                        // A failed reply with no message changes nothing, so the fields keep what
                        // they showed before.
                        if(data.IsSuccessful){
                            _alertData = data;
                            loadControlValue(_alertData);
                        }
                        else if(data.ErrorMessage != null && !data.ErrorMessage.isEmpty()){
                            Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void callError(VolleyError e) {
                        if(getActivity() == null) return;
                        // A network error on the load closes the screen entirely. An error on the
                        // update, by contrast, leaves the screen open.
                        getActivity().finish();
                    }
                },
                showProgress);
    }

    private void updateDataAsync(){
        // When offline, a dialog is shown and no request is made.
        if(isInternetOnline()){
            TransferDropAlertPostData data = new TransferDropAlertPostData();
            data.UserGUID = LoginManager.getUserData_GUID();
            data.EntityGUID = _taskData.EntityGUID;
            // If no driver was chosen, CourierID is sent as null rather than skipping the request.
            data.CourierID = _driverData != null ? _driverData.CourierID : null;

            TaskManager.UpdateTaskTransferDropAlert(getContext(), data, new Callback<EmptyData>() {
                @Override
                public void call(EmptyData value) {
                    if(getActivity() == null) return;
                    if(value.IsSuccessful){
                        Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                        // The screen closes only after a successful update. A failure with a
                        // message shows it and keeps the screen open for another try.
                        getActivity().finish();
                    }
                    else if(value.ErrorMessage != null && !value.ErrorMessage.isEmpty()){
                        Toast.makeText(getActivity(), value.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                // RequestManager has already shown the error dialog for a network error on update;
                // the screen stays open.
                @Override
                public void callError(VolleyError error) {

                }
            });
        }
        else{
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refetches every time the screen comes back to
        // the front, passing true for showProgress.
        loadDataAsync(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errorEnabled(false);
    }

    private void errorEnabled(boolean value){
        _tilManifestNumberWrapper.setErrorEnabled(value);
        _tilDropAtWrapper.setErrorEnabled(value);
        _tilDriverWrapper.setErrorEnabled(value);
    }

    private void loadControlValue(TransferDropAlertData data){
        // ManifestNumber is only checked for null and converted with toString, while DropAt must
        // also be non-empty to avoid the single-space fallback.
        if(data.ManifestNumber != null){
            _tilManifestNumberWrapper.getEditText().setText(getLocationText(data.ManifestNumber.toString()));
        }
        else{
            _tilManifestNumberWrapper.getEditText().setText(" ");
        }

        if(data.DropAt != null && !data.DropAt.isEmpty()){
            _tilDropAtWrapper.getEditText().setText(getLocationText(data.DropAt));
        }
        else{
            _tilDropAtWrapper.getEditText().setText(" ");
        }
        // The driver field shows the driver picked earlier, which a reload keeps and Confirm
        // sends, or a blank.
        _tilDriverWrapper.getEditText().setText(_driverData != null ? _driverData.Name : " ");

        // When Shipments is null or empty, the adapter and list are left untouched, so rows from
        // an earlier load stay visible.
        if(data.Shipments != null && !data.Shipments.isEmpty()){
            _adapter.loadData(getShipmentData(data.Shipments));
            _lvAlert.setAdapter(_adapter);

            // The resize waits 500 ms on a Handler bound to the calling thread's looper. Measuring
            // at 357 uses listView.getWidth(), which is only non-zero once the list has been laid
            // out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The header row counts toward getCount, so a count above 1 means at least one
                    // shipment row exists.
                    if(_adapter.getCount() > 1){
                        setListViewHeightBasedOnChildren(_lvAlert);
                        _lvAlert.setFocusable(false);

                    }
                }
            }, 500);
        }
    }

    /**
     * Builds the rows for the list adapter, copying only ShipmentGUID and ShipmentNumber into new
     * objects. It then inserts the header titled job_list_title at index 0. For example, two
     * shipments give three rows, with the header first.
     */
    private ArrayList<ShipmentToDropData> getShipmentData(ArrayList<ShipmentToDropData> shipments){
        ArrayList<ShipmentToDropData> shipmentLst = new ArrayList<ShipmentToDropData>();

        if(shipments != null){
            for(int i =0; i < shipments.size(); i++){
                ShipmentToDropData shipmentToDropData = new ShipmentToDropData();
                shipmentToDropData.ShipmentGUID = shipments.get(i).ShipmentGUID;
                shipmentToDropData.ShipmentNumber = shipments.get(i).ShipmentNumber;
                shipmentLst.add(shipmentToDropData);
            }
        }
        shipmentLst.add(0, new ShipmentToDropData(getString(R.string.job_list_title)));
        return shipmentLst;
    }

    /**
     * Sizes the list to show every row without scrolling inside it, by summing each row's measured
     * height plus the dividers between rows. For example, three rows of 48 px with a 1 px divider
     * give 144 + 1 × 2 = 146 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // AT_MOST caps each row at the list's current width, and the UNSPECIFIED height at 363
        // lets each row take its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh view for each row, so
            // each row is measured on its own.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are getCount() - 1 of them.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Fetches the driver list from the server each time the field is tapped and shows it in a
     * dialog. showProgress is passed straight through to GetDriverList.
     */
    private void showDriverDialog(final boolean showProgress){
        TaskManager.GetDriverList(getActivity(), new Callback<DriversData>() {
            @Override
            public void call(DriversData data) {
                if(getActivity() == null) return;
                if(data.IsSuccessful){
                    // A successful reply with a null driver list opens no dialog and shows no
                    // message.
                    if(data.Drivers != null){
                        final Dialog dialogFilter = new Dialog(getActivity());
                        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // The content view must be set before the window lookups below, since they
                        // search that layout.
                        dialogFilter.setContentView(R.layout.driver_list_dialog_layout);
                        final Window window = dialogFilter.getWindow();
                        ListView listView = window.findViewById(R.id.lvDrivers);
                        LinearLayout noResultLayout = window.findViewById(R.id.llNoResultDrivers);
                        LinearLayout driversLayout = window.findViewById(R.id.llDriversContainer);

                        final DriversListAdapter adapter = new DriversListAdapter(getActivity(), null, null, R.layout.drivers_list_item, data.Drivers);
                        listView.setAdapter(adapter);
                        // An empty driver list shows the no-result layout and hides the list
                        // container; a non-empty list does the reverse.
                        noResultLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        driversLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The pick is stored in _driverData as well as written to the
                                // field, so a later reload from onResume keeps it and Confirm
                                // sends its CourierID.
                                DriversItemData selectedDriver =  adapter.getItem(position);
                                _driverData = selectedDriver;
                                _tilDriverWrapper.getEditText().setText(selectedDriver.Name);
                                dialogFilter.dismiss();
                            }
                        });

                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // The dialog is as tall as its content and as wide as the screen minus
                        // Dimen's size_40.
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.width = metrics.widthPixels - Dimen.getInstance().size_40;
                        // A transparent window background leaves only the dialog layout's own
                        // background visible.
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialogFilter.show();
                    }
                }
                else if(data.ErrorMessage != null && !data.ErrorMessage.isEmpty()){
                    Toast.makeText(getActivity(), data.ErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void callError(VolleyError error) {

            }
        }, showProgress);
    }
}
