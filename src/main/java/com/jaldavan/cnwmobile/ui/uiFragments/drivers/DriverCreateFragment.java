/*
 * Form that collects a new driver's name, phone number, email and STA number and posts them
 * through TaskManager.CreateDriver with the signed-in user's GUID. The views are found in
 * onViewCreated and kept in fields that createDriverAsync reads when Save is tapped. The server's
 * reply decides whether the activity closes with a result or a message is shown.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.drivers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.CreateDriverPostData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Form for a new driver. Save posts it; on success the screen answers "DRIVER_CREATED_DATA" so
 * that DriversFragment reloads its list, and closes.
 */
public class DriverCreateFragment extends BaseFragment {
    private TextInputLayout _tilNameWrapper;
    private TextInputLayout _tilPhoneNumberWrapper;
    private TextInputLayout _tilEmailWrapper;
    private TextInputLayout _tilSTANumberWrapper;

    public DriverCreateFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilNameWrapper = view.findViewById(R.id.tilNameWrapper);
        _tilPhoneNumberWrapper = view.findViewById(R.id.tilPhoneNumberWrapper);
        _tilEmailWrapper = view.findViewById(R.id.tilEmailWrapper);
        _tilSTANumberWrapper = view.findViewById(R.id.tilSTANumberWrapper);

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is posted and an error dialog is shown; the typed
                // values stay in place.
                if (isInternetOnline()) {
                    createDriverAsync();
                } else {
                    UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
                }
            }
        });
    }

    private void createDriverAsync() {
        CreateDriverPostData postData = new CreateDriverPostData();
        postData.UserGUID = LoginManager.getUserData_GUID();
        // Each field is sent trimmed and unchecked, so a blank field goes as an empty string and
        // any rejection comes back in ErrorMessage.
        postData.Name = _tilNameWrapper.getEditText().getText().toString().trim();
        postData.PhoneNumber = _tilPhoneNumberWrapper.getEditText().getText().toString().trim();
        postData.EmailAddress = _tilEmailWrapper.getEditText().getText().toString().trim();
        postData.STANumber = _tilSTANumberWrapper.getEditText().getText().toString().trim();

        TaskManager.CreateDriver(getContext(), postData, new Callback<EmptyData>() {
            @Override
            public void call(EmptyData result) {
                if (result.IsSuccessful) {
                    // RESULT_OK with the boolean extra is what the caller reads to learn a driver
                    // was added. It is set before finish so that the result is delivered.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("DRIVER_CREATED_DATA", true));
                    getActivity().finish();
                } else if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty()) {
                    Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                }
            }

            // A network error also leaves the form open with nothing shown.
            @Override
            public void callError(VolleyError error) {
            }
        });
    }
}
