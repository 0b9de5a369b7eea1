/*
 * Lets the user enter a master airbill number, collect a list of house airbill numbers, and post
 * both with the scan time and location. Tapping the airbill field's right icon opens a scanner
 * activity with request code 1, and its single result fills that field. Clicking the house field
 * opens RootConfirmationScannerFragment with request code 2, and its list is added to _resultData.
 * _resultData is the shared state: it is saved across recreation, shown as a list with a header
 * row on each resume, rebuilt when the adapter reports edits, and joined with commas on submit.
 * Done checks the airbill, then fetches a location, then posts.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.confirmation;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.confirmation.ConfirmationListAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.daimajia.swipe.util.Attributes;
import com.jaldavan.cnwmobile.datamodel.ConfirmationData;
import com.jaldavan.cnwmobile.datamodel.ConfirmationScanData;
import com.jaldavan.cnwmobile.datamodel.ConfirmationScanPostData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailScanActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataChanged;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.location.RootLocationScannerFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ConfirmationFragment extends BaseFragment implements OnActivityResultListener, View.OnTouchListener, OnDataChanged {
    private ListView lvConfirmation;

    /**
     * Bundle key that saves _resultData in onSaveInstanceState and reads it back in onCreate.
     */
    private static final String ARG_CONFIRMATION_DATA = "confirmation_data";

    private ConfirmationListAdapter _adapter;

    /**
     * House airbill numbers gathered from the scanner screen. Stays null until the first scan
     * result or a restore, and every reader checks for null first.
     */
    private ArrayList<String> _resultData;
    private TextInputLayout _tilAirbillWrapper;
    private TextInputLayout _tilHouseWrapper;

    public static ConfirmationFragment newInstance() {
        return new ConfirmationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            _resultData = savedInstanceState.getStringArrayList(ARG_CONFIRMATION_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvConfirmation = view.findViewById(R.id.lvConfirmation);
        // Passes the fragment, which implements OnDataChanged, so the adapter can report list
        // edits back to onDataChanged.
        _adapter = new ConfirmationListAdapter(getContext(), R.layout.confirmation_list_item, R.layout.confirmation_list_header_item, this);
        // Single mode of the swipe library keeps at most one row swiped open at a time.
        _adapter.setMode(Attributes.Mode.Single);

        _tilAirbillWrapper = view.findViewById(R.id.tilAirbillWrapper);
        _tilHouseWrapper = view.findViewById(R.id.tilHouseWrapper);
        _tilAirbillWrapper.setErrorEnabled(false);
        _tilHouseWrapper.setErrorEnabled(false);
        // The airbill field uses a touch listener so only taps on its right icon open the scanner;
        // the house field opens its scanner on any click.
        _tilAirbillWrapper.getEditText().setOnTouchListener(this);
        _tilHouseWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 sends the returned list to case 2 of onActivityResult.
                loadRootConfirmationScannerFragment(getString(R.string.location_airbill_hint), 2);

            }
        });

        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAirbill(_tilAirbillWrapper)) {
                    updateScanConfirmation();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        Bundle extras;
        switch (requestCode) {
            case 1:
                extras = data.getExtras();
                // Case 1 carries one scanned number, which replaces the airbill text.
                _tilAirbillWrapper.getEditText().setText(extras.getString("SCANNER_SCANNING_NUMBER"));
                break;
            case 2:
                extras = data.getExtras();
                ArrayList<String> scanningData = extras.getStringArrayList("SCANNER_SCANNING_DATA");
                // The first result takes over the returned list, and later results are appended to
                // it, so numbers build up over repeated scanner visits.
                if (_resultData == null) {
                    _resultData = scanningData;
                }
                else {
                    //noinspection ConstantConditions
                    _resultData.addAll(scanningData);
                }

                // The house field shows how many numbers are held, not the numbers themselves.
                _tilHouseWrapper.getEditText().setText(String.valueOf(_resultData.size()));
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            float x = event.getX();
            // index 2 is the right compound drawable
            int rightEdgeFullDrawableX = v.getWidth() - ((EditText)v).getCompoundDrawables()[2].getBounds().width();
            // Example: a 500px wide field with a 48px icon treats a lift at x ≥ 452 as a tap on
            // the icon.
            if(x >= rightEdgeFullDrawableX)
            {
                if(v.getId() == _tilAirbillWrapper.getEditText().getId())
                {
                    loadRootConfirmationAirbillScannerFragment(getString(R.string.location_airbill_hint), 1);
                }
                // Returning true consumes any tap on the icon, so it is not also handled as a
                // normal touch on the text.
                return true;
            }
        }
        // Taps elsewhere return false so the EditText still handles them normally.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from _resultData on every resume, so numbers added while the scanner
        // screen was open appear here.
        _adapter.loadData(getConfirmationData());
        lvConfirmation.setAdapter(_adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _tilAirbillWrapper.setErrorEnabled(false);
        _tilHouseWrapper.setErrorEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_CONFIRMATION_DATA, _resultData);
    }

    // GLOBAL ------------------------------------------------------------------------------------------------------------

    private ArrayList<ConfirmationData> getConfirmationData() {
        // Builds the list rows from _resultData. For ["111","222"] it gives [header, (1,"111"),
        // (2,"222")]; when _resultData is null or empty, only the header remains.
        ArrayList<ConfirmationData> data = new ArrayList<>();
        if (_resultData != null) {
            for (int i = 0; i < _resultData.size(); i++) {
                ConfirmationData confirmationData = new ConfirmationData();
                confirmationData.Index = i + 1;
                confirmationData.AirbillNumber = _resultData.get(i);
                data.add(confirmationData);
            }
        }
        // The header goes in at position 0 after numbering, so row indexes still start at 1.
        data.add(0, new ConfirmationData(getString(R.string.Confirmation_list_title)));

        return data;
    }

    private boolean validateAirbill(TextInputLayout tilAirbillWrapper) {
        boolean isValid = true;

        // A blank or whitespace-only entry fails with the blank message.
        if (tilAirbillWrapper.getEditText().getText().toString().trim().isEmpty()) {
            tilAirbillWrapper.setError(getResources().getString(R.string.msg_blank));
            tilAirbillWrapper.setErrorEnabled(true);
            isValid = false;
        } else {
            // After trimming, the entry must be digits only, so "12a" or "1 2" gets the
            // invalid-number error.
            if (!tilAirbillWrapper.getEditText().getText().toString().trim().matches("^[0-9]*$")) {
                tilAirbillWrapper.setError(getString(R.string.invalid_number_msg));
                tilAirbillWrapper.setErrorEnabled(true);
                isValid = false;
            }
        }

        if (isValid) {
            tilAirbillWrapper.setErrorEnabled(false);
        }

        return isValid;
    }

    /**
     * Returns the current time in UTC as 14 digits: year, month, day, hour, minute, second.
     */
    private String getUTCDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    private void updateScanConfirmation() {
        // Posting waits for the location callback, so the request is only built inside onLocation.
        LocationManager.runWithLocation(this, new OnLocationListener() {
            @Override
            public void onLocation(Location location, CallReason reason) {
                updateScanConfirmationInternal(location);
            }
        }, true);
    }

    private void updateScanConfirmationInternal(Location location) {
        final ConfirmationScanPostData data = new ConfirmationScanPostData();
        data.UserGUID = LoginManager.getUserData_GUID();
        data.MasterAirbillNumber = _tilAirbillWrapper.getEditText().getText().toString().trim();
        data.DateTimeOfScan = getUTCDateTime();
        // The location is sent as "latitude,longitude", or null when none is supplied.
        data.LocationData = location != null ? location.getLatitude() + "," + location.getLongitude() : null;
        data.HouseAirbillNumberList = getHouseAirbillNumberList();
        TaskManager.ScanConfirmation(getContext(), data, new Callback<ConfirmationScanData>() {
            @Override
            public void call(ConfirmationScanData result) {
                // On success both text fields are cleared; a server-side error message is shown in
                // a dialog instead.
                if (!result.hasError) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    _tilAirbillWrapper.getEditText().setText("");
                    _tilHouseWrapper.getEditText().setText("");
                } else {
                    UIUtils.showErrorDialog(getContext(), result.errorMessage);
                }
            }

            @Override
            public void callError(VolleyError error) {

            }
        });
    }

    /**
     * Joins the house numbers with commas and no spaces, so ["111","222"] gives "111,222"; null or
     * empty data gives "".
     */
    private String getHouseAirbillNumberList() {
        String result = "";
        if (_resultData != null) {
            for (String val : _resultData) {
                if (result.isEmpty()) {
                    result = val;
                }
                else {
                    result += ("," + val);
                }
            }
        }
        return result;
    }

    private void loadRootConfirmationAirbillScannerFragment(String title, int requestCode) {
        DetailScanActivity.startActivityForResult(getActivity(),
                RootLocationScannerFragment.class,
                getResources().getString(R.string.scanner_title), "RootScannerFragment", title, requestCode);
    }

    /**
     * Both loaders open DetailScanActivity for a result under the same fragment tag and differ
     * only in which scanner fragment class is hosted.
     */
    private void loadRootConfirmationScannerFragment(String title, int requestCode) {
        DetailScanActivity.startActivityForResult(getActivity(),
                RootConfirmationScannerFragment.class,
                getResources().getString(R.string.scanner_title), "RootScannerFragment", title, requestCode);
    }

    @Override
    public void onDataChanged() {
        // Rebuilds _resultData from the adapter's non-header rows, so rows removed in the list are
        // also dropped from what gets posted.
        if (_resultData != null) {
            _resultData.clear();
            for (ConfirmationData data : _adapter.getData()) {
                if (!data.isGroupHeader()) {
                    _resultData.add(data.AirbillNumber);
                }
            }

            // With no numbers left, the house field is cleared instead of showing 0.
            if (_resultData.size() == 0) {
                _tilHouseWrapper.getEditText().setText("");
            }
            else {
                _tilHouseWrapper.getEditText().setText(String.valueOf(_resultData.size()));
            }
        }
    }
}
