/*
 * Loads a recover task by its EntityGUID and shows its recover-from location and its shipments
 * under a title row. On Done it posts the trimmed comment with the device location through
 * UpdateConfirmRecover. The load runs on every resume and stores the reply in _data, which row
 * taps read to pass RecoverFrom on to the shipment detail. A successful update shows a toast and
 * closes the screen.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.recover;

import android.location.Location;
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
import com.jaldavan.cnwmobile.adapters.task.Recover.RecoverAlertListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.RecoverData;
import com.jaldavan.cnwmobile.datamodel.RecoverPostData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToRecoverData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.task.transferrecover.TransferRecoverTaskDetailFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Screen for a recover task. It shows where to recover from and the shipments (a row opens its
 * detail), takes a comment and posts the recovery with the current location.
 */
public class RecoverFragment extends BaseFragment {
    private TextInputLayout _tilRecoverFromWrapper;
    private TextInputLayout _tilCommentWrapper;
    private ListView _lvAlert;

    private RecoverAlertListAdapter _adapter;
    /**
     * Null until the first successful load. Rows exist only after that load fills the adapter, so
     * a row tap always finds it set.
     */
    private RecoverData _data;
    private TaskListItemData _taskData;

    public RecoverFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the load and the update key on the task's EntityGUID.
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        return inflater.inflate(R.layout.fragment_recover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilRecoverFromWrapper = view.findViewById(R.id.tilRecoverFromWrapper);
        _tilCommentWrapper = view.findViewById(R.id.tilCommentWrapper);
        _lvAlert = view.findViewById(R.id.lvAlert);
        // Stays empty until loadControlValue gives it rows and attaches it to the list.
        _adapter = new RecoverAlertListAdapter(getContext(), R.layout.transfer_recover_list_item, R.layout.transfer_recover_list_header_item);
        _lvAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the title header, which opens nothing.
                ShipmentToRecoverData item = _adapter._data.get(position);
                if (!item.isGroupHeader()) {
                    // Copies the loaded RecoverFrom onto the tapped item, overwriting any value it
                    // had, so the detail screen receives it along with the shipment.
                    item.RecoverFrom = _data.RecoverFrom;
                    DetailActivity.startActivity(getContext(), TransferRecoverTaskDetailFragment.class,
                            getString(R.string.shipment_detail_title), "RecoverDetailFragment", item);
                }
            }
        });

        _tilRecoverFromWrapper.setErrorEnabled(false);
        _tilCommentWrapper.setErrorEnabled(false);

        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDataAsync();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads with isFresh true on each resume, for example after a shipment detail closes.
        loadDataAsync(true);
    }

    /**
     * isFresh is passed unchanged as the last argument of SelectConfirmRecover.
     */
    private void loadDataAsync(boolean isFresh) {
        TaskManager.SelectConfirmRecover(getContext(), _taskData.EntityGUID, new Callback<RecoverData>() {
            @Override
            public void call(RecoverData result) {
                if (result.IsSuccessful) {
                    // Stored before the form is filled, so row taps read the same reply the list
                    // was built from.
                    _data = result;
                    loadControlValue(result);
                } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                    // A failed reply without a message changes nothing on screen.
                    Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void callError(VolleyError error) {
                // A network error closes the screen rather than leaving an empty form.
                getActivity().finish();
            }
        }, isFresh);
    }

    private void updateDataAsync() {
        // Offline, no location is requested and nothing is posted; an error dialog is shown
        // instead.
        if (isInternetOnline()) {
            // The post is sent from the location callback; a null location is allowed.
            LocationManager.runWithLocation(this, new OnLocationListener() {
                @Override
                public void onLocation(Location location, CallReason callReason) {
                    // The call reason is ignored; each location callback leads to one post.
                    updateRecoverInternal(location);
                }
            }, true);
        } else {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }

    private void updateRecoverInternal(Location location) {
        RecoverPostData postData = new RecoverPostData();
        postData.UserGUID = LoginManager.getUserData_GUID();
        postData.EntityGUID = _taskData.EntityGUID;
        // The comment is trimmed and may be empty; nothing here requires it.
        postData.Comment = _tilCommentWrapper.getEditText().getText().toString().trim();
        // Built as "latitude,longitude" using Java's double formatting; for example, 51.5 and
        // -0.12 give "51.5,-0.12".
        postData.LocationData = (location != null) ? location.getLatitude() + "," + location.getLongitude() : null;

        TaskManager.UpdateConfirmRecover(getContext(), postData, new Callback<EmptyData>() {
            @Override
            public void call(EmptyData result) {
                if (result.IsSuccessful) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                    // The screen stays open so the driver can retry.
                    Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                }
            }

            // A network error during the update leaves the form open with nothing shown.
            @Override
            public void callError(VolleyError error) {
            }
        });
    }

    private void loadControlValue(RecoverData data) {
        // A missing or empty RecoverFrom shows a single space; otherwise getLocationText formats
        // it.
        if (data.RecoverFrom != null && !data.RecoverFrom.isEmpty())
            _tilRecoverFromWrapper.getEditText().setText(getLocationText(data.RecoverFrom));
        else
            _tilRecoverFromWrapper.getEditText().setText(" ");

        // Without shipments the list keeps the rows of any earlier load.
        if (data.Shipments != null) {
            // The header goes in at index 0, so each shipment sits one position higher in the list.
            ArrayList<ShipmentToRecoverData> list = new ArrayList<>(data.Shipments);
            // The copy above leaves _data.Shipments unchanged, which matters because _data is this
            // same reply. With two shipments the list has three rows, and position 1 is the first
            // shipment.
            list.add(0, new ShipmentToRecoverData(getString(R.string.job_list_title)));
            _adapter.loadData(list);
            // Because the adapter is attached here and not at creation, the list stays empty until
            // data has arrived.
            _lvAlert.setAdapter(_adapter);
        }
    }
}
