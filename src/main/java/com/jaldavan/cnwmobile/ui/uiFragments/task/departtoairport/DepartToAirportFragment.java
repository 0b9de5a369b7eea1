/*
 * Shows and updates the depart-to-airport step of one task. When the view is made, the pickup and
 * delivery fields get placeholder text. Each time the screen resumes, the task's entity GUID, read
 * from the host activity's intent in onCreateView, is sent to TaskManager, and the answer refills
 * those fields. The done button checks for a connection, waits for a location from LocationManager
 * and posts the user, task, comment and coordinates. A successful post shows a message and closes
 * the activity; a failed load also closes it.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.departtoairport;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.DepartToAirportData;
import com.jaldavan.cnwmobile.datamodel.DepartToAirportPostData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class DepartToAirportFragment extends BaseFragment {
    private TextInputLayout _tilPickupFromWrapper;
    private TextInputLayout _tilDeliverToWrapper;
    private TextInputLayout _tilCommentWrapper;

    /**
     * Task taken from the host activity's intent in onCreateView; its EntityGUID keys both the
     * load and the update, so it must be set before onResume runs.
     */
    private TaskListItemData _taskData;
    private boolean _isSavedViewState;

    public DepartToAirportFragment() { }

    public static DepartToAirportFragment newInstance() {
        return new DepartToAirportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        return inflater.inflate(R.layout.fragment_depart_to_airport, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilPickupFromWrapper = view.findViewById(R.id.tilPickupFromWrapper);
        _tilDeliverToWrapper = view.findViewById(R.id.tilDeliverToWrapper);
        _tilCommentWrapper = view.findViewById(R.id.tilCommentWrapper);

        // Puts placeholder text in the fields before the server answers, by passing a newly made
        // data object to loadControlValue.
        loadControlValue(new DepartToAirportData());

        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDataAsync();
            }
        });

        // Starts all three wrappers without an error line.
        errorEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, not only the first, so returning to this screen shows the
        // server's current values; true is passed as showProgress to TaskManager.
        loadDataAsync(true);
    }

    private void loadDataAsync(boolean showProgress) {
        Callback<DepartToAirportData> callback = new Callback<DepartToAirportData>() {
            @Override
            public void call(DepartToAirportData objectResult) {
                // The answer may come after the screen was left.
                if (getActivity() == null) return;
                // Only a successful result reaches the fields; an unsuccessful one leaves the
                // earlier text in place and shows the server's message when one is set.
                if (objectResult.IsSuccessful) {
                    loadControlValue(objectResult);
                } else {
                    if (objectResult.ErrorMessage != null) {
                        Toast.makeText(getActivity(), objectResult.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void callError(VolleyError error) {
                if (getActivity() == null) return;
                // A transport failure on load closes the host activity instead of leaving fields
                // without server data.
                getActivity().finish();
            }
        };

        TaskManager.SelectDepartToAirport(getContext(), _taskData.EntityGUID, callback, showProgress);
    }

    private void updateDataAsync() {
        // Without a connection nothing is posted and no location is requested; the user sees the
        // error dialog instead.
        if (isInternetOnline()) {
            // The post is made inside the location callback, so it waits for LocationManager to
            // deliver a location, which may be null; the call reason is not used.
            LocationManager.runWithLocation(this, new OnLocationListener() {
                @Override
                public void onLocation(Location location, CallReason callReason) {
                    updateDepartToAirportInternal(location);
                }
            }, true);
        } else {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
    }

    private void updateDepartToAirportInternal(Location location) {
        DepartToAirportPostData postData = new DepartToAirportPostData();

        postData.UserGUID = LoginManager.getUserData_GUID();
        postData.EntityGUID = _taskData.EntityGUID;
        postData.EntityType = _taskData.EntityType;
        // Trimmed, so a comment of only spaces is sent as an empty string.
        postData.Comment = _tilCommentWrapper.getEditText().getText().toString().trim();
        // Latitude then longitude joined by a comma, for example 12.5 and -3.25 become
        // "12.5,-3.25"; with no location the field is null.
        postData.LocationData = (location != null) ? location.getLatitude() + "," + location.getLongitude() : null;

        Callback<EmptyData> callback = new Callback<EmptyData>() {
            @Override
            public void call(EmptyData objectResult) {
                if (getActivity() == null) return;
                if (objectResult.IsSuccessful) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    // Success closes the activity, ending this task step; a failed result keeps
                    // the screen so the user can change the comment and press done again.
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
        TaskManager.UpdateDepartToAirport(getContext(), postData, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This runs after the view is gone and uses the wrapper references kept from
        // onViewCreated, which are null when the view was never made.
        if (_tilPickupFromWrapper != null)
            errorEnabled(false);
    }

    /**
     * Switches error display on or off for all three wrappers; they must already be bound by
     * onViewCreated.
     */
    private void errorEnabled(boolean value) {
        _tilPickupFromWrapper.setErrorEnabled(value);
        _tilDeliverToWrapper.setErrorEnabled(value);
        _tilCommentWrapper.setErrorEnabled(value);
    }

    private void loadControlValue(DepartToAirportData objectData) {

        if(objectData.PickupFrom != null &&
            !objectData.PickupFrom.isEmpty()) {

            _tilPickupFromWrapper.getEditText().setText(objectData.PickupFrom.toString());
        }
        else{
            // A null or empty value is written as a single space, so the field never keeps text
            // from an earlier load.
            _tilPickupFromWrapper.getEditText().setText(" ");
        }

        if(objectData.DeliverTo != null &&
                !objectData.DeliverTo.isEmpty()) {

            _tilDeliverToWrapper.getEditText().setText(objectData.DeliverTo);
        }
        else{
            _tilDeliverToWrapper.getEditText().setText(" ");
        }
    }


}
