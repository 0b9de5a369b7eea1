/*
 * Shows one transfer-recover alert task and lets the user assign a driver to it. The task's
 * EntityGUID comes from the hosting DetailActivity's intent. Each onResume fetches the alert
 * through TaskManager, and loadControlValue copies it into the wrapped text fields. It shows
 * either a single Deliver To field or a shipment list with a title row. Tapping the driver field
 * fetches drivers and opens a picker dialog whose choice is kept in _driverData, and Confirm posts
 * that choice with the user and entity GUIDs. Tapping a shipment row opens its detail screen, and
 * returning to this fragment resumes it, which reloads the alert.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.alert;

import android.app.Dialog;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.drivers.DriversListAdapter;
import com.jaldavan.cnwmobile.adapters.task.Recover.RecoverAlertListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.DriversData;
import com.jaldavan.cnwmobile.datamodel.DriversItemData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToRecoverData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverAlertData;
import com.jaldavan.cnwmobile.datamodel.TransferRecoverAlertPostData;
import com.jaldavan.cnwmobile.lib.Dimen;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class TransferRecoverAlertTaskFragment extends BaseFragment {

    private ListView _lvAlert;

    private TextInputLayout
            _tilManifestNumberWrapper,
            _tilRecoverFromWrapper,
            _tilDeliverToWrapper,
            _tilDriverWrapper,
            _tilPiecesWrapper,
            _tilWeightWrapper;

    private TextView _tvWeightUOM;

    private RecoverAlertListAdapter _adapter;
    /**
     * Null until a driver is tapped in the picker dialog; it outlives reloads of the alert and is
     * what Confirm sends.
     */
    private DriversItemData _driverData;
    /**
     * Set only from a successful load; the shipment click handler reads its RecoverFrom.
     */
    private TransferRecoverAlertData _alertData;

    private TaskListItemData _taskData;
    private boolean _isSavedViewState;

    public static TransferRecoverAlertTaskFragment newInstance() {
        return new TransferRecoverAlertTaskFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so _taskData exists before onResume calls loadDataAsync, which reads its
        // EntityGUID.
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        return inflater.inflate(R.layout.fragment_recover_alert_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilManifestNumberWrapper = view.findViewById(R.id.tilManifestNumberWrapper);
        _tilRecoverFromWrapper = view.findViewById(R.id.tilRecoverFromWrapper);
        _tilDeliverToWrapper = view.findViewById(R.id.tilDeliverToWrapper);
        _tilDriverWrapper = view.findViewById(R.id.tilDriverWrapper);
        _tilWeightWrapper = view.findViewById(R.id.tilWeightWrapper);
        _tilPiecesWrapper = view.findViewById(R.id.tilPiecesWrapper);
        _tvWeightUOM = view.findViewById(R.id.tvWeightUOM);
        _lvAlert = view.findViewById(R.id.lvAlert);
        // Stays hidden until a loaded alert has more than one shipment.
        _lvAlert.setVisibility(View.GONE);
        // The adapter gets both a row layout and a header layout, since getShipmentData puts a
        // title entry before the shipments.
        _adapter = new RecoverAlertListAdapter(getContext(), R.layout.transfer_recover_alert_list_item, R.layout.transfer_recover_alert_list_header_item);
        _lvAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
                // Positions include the title entry at index 0, so with two shipments position 1
                // is the first shipment and position 2 the second.
                ShipmentToRecoverData item = _adapter._data.get(position);
                if(!item.isGroupHeader())
                {
                    // getShipmentData copies only DeliverTo, ShipmentGUID and ShipmentNumber into
                    // fresh objects, so the alert-level RecoverFrom is added here before the item
                    // goes to the detail screen.
                    item.RecoverFrom = _alertData.RecoverFrom;
                    loadTransferRecoverAlertDetailFragment(item);
                }
            }
        });

        _tilDriverWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap fetches the driver list again, with progress shown.
                showDriverDialog(true);
            }
        });

        // Fills the fields from an empty data object, which writes a single space into each text
        // field until onResume's load arrives.
        loadControlValue(new TransferRecoverAlertData());
        // Turns off the error area on all six wrappers.
        errorEnabled(false);

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends the current driver choice, which may be none.
                updateDataAsync();
            }
        });
    }

    /**
     * Fetches the alert for _taskData.EntityGUID and forwards useProgress to TaskManager.
     */
    private void loadDataAsync(boolean useProgress) {
        TaskManager.SelectTaskTransferRecoverAlert(getContext(), _taskData.EntityGUID, new Callback<TransferRecoverAlertData>() {
            @Override
            public void call(TransferRecoverAlertData result) {
                // The reply can arrive after the fragment has left its activity; it is then
                // dropped.
                if (getActivity() == null) return;
                // A failed result with no message shows nothing, and the fields keep their earlier
                // values.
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
                // A network error closes the whole screen rather than leaving blank fields.
                getActivity().finish();
            }
        }, useProgress);
    }

    /**
     * Posts the chosen driver's CourierID, or null if none was picked. The screen closes only when
     * the server reports success. A server error message is shown as a toast, and a network error
     * as RequestManager's error dialog.
     */
    private void updateDataAsync() {
        // The connection is checked before any data is built; when offline nothing is sent and
        // only the error dialog appears.
        if(isInternetOnline()){

            TransferRecoverAlertPostData data = new TransferRecoverAlertPostData();
            data.UserGUID = LoginManager.getUserData_GUID();
            data.EntityGUID = _taskData.EntityGUID;
            data.CourierID = _driverData != null ? _driverData.CourierID : null;

            TaskManager.UpdateTaskTransferRecoverAlert(getContext(), data,new Callback<EmptyData>() {
                @Override
                public void call(EmptyData result) {
                    // Same detached-fragment guard as in loadDataAsync.
                    if (getActivity() == null) return;
                    if (result.IsSuccessful) {
                        Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()){
                        Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void callError(VolleyError error) {

                }
            });

        } else {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the alert is fetched again after the shipment detail screen
        // closes.
        loadDataAsync(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errorEnabled(false);
    }

    /**
     * Applies the same error-enabled flag to all six wrappers at once.
     */
    private void errorEnabled(boolean isEnabled) {
        _tilManifestNumberWrapper.setErrorEnabled(isEnabled);
        _tilRecoverFromWrapper.setErrorEnabled(isEnabled);
        _tilDeliverToWrapper.setErrorEnabled(isEnabled);
        _tilDriverWrapper.setErrorEnabled(isEnabled);
        _tilPiecesWrapper.setErrorEnabled(isEnabled);
        _tilWeightWrapper.setErrorEnabled(isEnabled);
    }

    /**
     * Missing text values are written as a single space rather than left untouched. TotalWeightUOM
     * is the exception: when absent, its label keeps its earlier text. Manifest number and
     * location values pass through getLocationText, while pieces and weight are shown as their
     * toString.
     */
    private void loadControlValue(TransferRecoverAlertData value) {

        if(value.ManifestNumber != null)
            _tilManifestNumberWrapper.getEditText().setText(getLocationText(value.ManifestNumber.toString()));
        else
            _tilManifestNumberWrapper.getEditText().setText(" ");

        if(value.RecoverFrom != null && !value.RecoverFrom.isEmpty())
            _tilRecoverFromWrapper.getEditText().setText(getLocationText(value.RecoverFrom));
        else
            _tilRecoverFromWrapper.getEditText().setText(" ");

        if(value.BagCount != null && !value.BagCount.toString().isEmpty())
            _tilPiecesWrapper.getEditText().setText(value.BagCount.toString());
        else
            _tilPiecesWrapper.getEditText().setText(" ");

        if(value.TotalWeight != null && !value.TotalWeight.toString().isEmpty())
            _tilWeightWrapper.getEditText().setText(value.TotalWeight.toString());
        else
            _tilWeightWrapper.getEditText().setText(" ");

        if(value.TotalWeightUOM != null && !value.TotalWeightUOM.isEmpty())
            _tvWeightUOM.setText(value.TotalWeightUOM);

        // Every load, including the reload in onResume, shows the driver chosen earlier, which
        // stays in _driverData for Confirm, or a blank.
        _tilDriverWrapper.getEditText().setText(_driverData != null ? _driverData.Name : " ");

        // With null or empty Shipments, neither the list nor the Deliver To field changes
        // visibility, so the previous layout stays.
        if(value.Shipments != null && !value.Shipments.isEmpty()) {
            // More than one shipment shows the list and hides Deliver To. Exactly one shipment
            // shows its DeliverTo in the field instead.
            if(value.Shipments.size() > 1) {
                _lvAlert.setVisibility(View.VISIBLE);
                _tilDeliverToWrapper.setVisibility(View.GONE);
                _adapter.loadData(getShipmentData(value.Shipments));
                _lvAlert.setAdapter(_adapter);

                // After 500 ms, if the adapter holds more than one entry, the list is resized to
                // its full content height and made non-focusable; the measuring then uses the
                // list's width at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(_adapter.getCount() > 1) {
                            setListViewHeightBasedOnChildren(_lvAlert);
                            _lvAlert.setFocusable(false);
                        }
                    }
                }, 500);

            } else {
                _lvAlert.setVisibility(View.GONE);
                _tilDeliverToWrapper.setVisibility(View.VISIBLE);

                if(value.Shipments.get(0).DeliverTo != null && !value.Shipments.get(0).DeliverTo.isEmpty())
                    _tilDeliverToWrapper.getEditText().setText(getLocationText(value.Shipments.get(0).DeliverTo));
                else
                    _tilDeliverToWrapper.getEditText().setText(" ");
            }
        }
    }

    /**
     * Builds new objects instead of reusing the server's, so writing RecoverFrom in the click
     * handler never changes value.Shipments.
     */
    private ArrayList<ShipmentToRecoverData> getShipmentData(ArrayList<ShipmentToRecoverData> shipments) {
        ArrayList<ShipmentToRecoverData> list = new ArrayList<>();
        if(shipments != null) {
            for (int i = 0; i < shipments.size(); i++) {
                ShipmentToRecoverData data = new ShipmentToRecoverData();
                data.DeliverTo = shipments.get(i).DeliverTo;
                data.ShipmentGUID = shipments.get(i).ShipmentGUID;
                data.ShipmentNumber = shipments.get(i).ShipmentNumber;
                list.add(data);
            }
        }
        // The title entry is inserted even when shipments is null, giving a one-entry list; two
        // shipments give three entries with the title first.
        list.add(0, new ShipmentToRecoverData(getString(R.string.job_list_title)));
        return list;
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus the dividers between
     * rows, so every row fits at once without scrolling inside the list.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Rows are measured at most as wide as the list, so text wraps as it would on screen, with
        // unbounded height so each row reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for each measurement.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only count minus one dividers sit between rows; for example, three rows of 100 px with a
        // 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void loadTransferRecoverAlertDetailFragment(ShipmentToRecoverData data) {

        // Opens the detail screen with the tapped item as its extra data, a shipment-detail title,
        // and request code 1.
        DetailActivity.startActivityForResult(getActivity(), TransferRecoverAlertTaskDetailFragment.class, getResources().getString(R.string.shipment_detail_title), "TransferRecoverAlertDetailFragment", data, 1);

    }

    /**
     * Fetches drivers each time and builds a new dialog per successful reply; useProgress is
     * forwarded to TaskManager.
     */
    private void showDriverDialog(boolean useProgress){
        TaskManager.GetDriverList(getActivity(), new Callback<DriversData>() {
            @Override
            public void call(DriversData result) {
                if (getActivity() == null) return;
                if(result.IsSuccessful){
                    // A successful reply with a null Drivers list opens no dialog and shows no
                    // message.
                    if(result.Drivers != null){
                        final Dialog dialogFilter = new Dialog(getActivity());
                        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogFilter.setContentView(R.layout.driver_list_dialog_layout);
                        Window window = dialogFilter.getWindow();

                        ListView lvDrivers = window.findViewById(R.id.lvDrivers);
                        LinearLayout llNoResult = window.findViewById(R.id.llNoResultDrivers);
                        LinearLayout llDriversContainer = window.findViewById(R.id.llDriversContainer);

                        final DriversListAdapter adapter = new DriversListAdapter(getActivity(), null, null, R.layout.drivers_list_item, result.Drivers);
                        lvDrivers.setAdapter(adapter);

                        // An empty driver list shows the no-result panel in place of the list
                        // container.
                        llNoResult.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        llDriversContainer.setVisibility(adapter.getCount() == 0 ? View.GONE :View.VISIBLE);

                        lvDrivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                DriversItemData selectedDriver = adapter.getItem(position);

                                // Kept for Confirm and for later reloads, which write its Name
                                // back into the driver field.
                                _driverData = selectedDriver;

                                _tilDriverWrapper.getEditText().setText(selectedDriver.Name);
                                dialogFilter.dismiss();
                            }
                        });

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        // Width is the screen width minus Dimen's size_40. These changes are made
                        // on the window's attribute object before show is called.
                        layoutParams.width = displayMetrics.widthPixels - Dimen.getInstance().size_40;

                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogFilter.show();
                    }
                } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                    // Server errors appear as a short toast, and the dialog is not opened.
                    Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void callError(VolleyError error) {

            }
        }, useProgress);
    }

}
