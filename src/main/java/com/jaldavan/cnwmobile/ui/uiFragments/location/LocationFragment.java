/*
 * Collects an airbill number and an optional location identifier, typed or filled in from a
 * scanner screen, and posts them with the device position and a UTC timestamp. Tapping the
 * right-hand icon of either field launches DetailScanActivity hosting RootLocationScannerFragment
 * under a request code, and onActivityResult uses that code to put the returned
 * "SCANNER_SCANNING_NUMBER" extra into the matching field. The Done button validates both fields,
 * asks LocationManager for a position, then builds the post and sends it through TaskManager. On
 * success both fields are cleared; when the server reports an error, a dialog shows its message.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.LocationScanData;
import com.jaldavan.cnwmobile.datamodel.LocationScanPostData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailScanActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocationFragment extends BaseFragment implements OnActivityResultListener, View.OnTouchListener {

    /**
     * Request codes tell onActivityResult which field a scanner result belongs to, so the two
     * values must stay distinct.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private static final int REQUEST_CODE_LOC_AIRBILL = 2;

    // Index of the right-hand drawable in EditText.getCompoundDrawables()
    private static final int RIGHT_DRAWABLE = 2;

    /**
     * Both wrappers are assigned in onViewCreated, and every later method reads them, so they are
     * only usable once the view exists.
     */
    private TextInputLayout _tilAirbillWrapper;
    private TextInputLayout _tilLocationWrapper;

    public LocationFragment() {
        // Required empty public constructor
    }

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _tilAirbillWrapper = view.findViewById(R.id.tilAirbillWrapper);
        _tilLocationWrapper = view.findViewById(R.id.tilLocationWrapper);
        _tilAirbillWrapper.setErrorEnabled(false);
        _tilLocationWrapper.setErrorEnabled(false);

        _tilAirbillWrapper.getEditText().setOnTouchListener(this);
        _tilLocationWrapper.getEditText().setOnTouchListener(this);

        Button btnDone = view.findViewById(R.id.btnDone);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both validators run before the combined check so each field shows its own error
                // at once; putting the calls inline in the condition would skip the location check
                // when the airbill fails.
                final boolean isInputValidAirbill = validateAirbill(_tilAirbillWrapper);
                final boolean isInputValidLocation = validateLocation(_tilLocationWrapper);

                if(isInputValidAirbill && isInputValidLocation)
                {
                    updateScanLocation();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _tilAirbillWrapper.setErrorEnabled(false);
        _tilLocationWrapper.setErrorEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A touch counts as an icon tap when x falls within the rightmost drawable width, e.g.
            // with view width 400 and drawable width 48, x of 352 or more. The cast and the array
            // index need the touched view to be an EditText with a right-hand drawable.
            if (event.getX() >= (v.getWidth() - ((EditText) v).getCompoundDrawables()[RIGHT_DRAWABLE].getBounds().width())) {

                if (v.getId() == _tilAirbillWrapper.getEditText().getId()) {
                    loadRootLocationScannerFragment(getString(R.string.location_airbill_hint), REQUEST_CODE_LOC_AIRBILL);
                }
                if (v.getId() == _tilLocationWrapper.getEditText().getId()) {
                    loadRootLocationScannerFragment(getString(R.string.location_hint), REQUEST_CODE_LOCATION);
                }

                // Consuming the up event stops the EditText from also handling this tap as
                // ordinary input.
                return true;
            }
        }

        // Touches outside the icon return false so normal editing still works.
        return false;
    }

    /**
     * Required field: trimmed text must be non-empty and all digits, e.g. " 123 " passes, "" gets
     * the blank message and "12a" gets the invalid-number message. A passing check clears any
     * earlier error.
     */
    private boolean validateAirbill(TextInputLayout tilAirbillWrapper) {
        boolean isValid = true;
        if (tilAirbillWrapper.getEditText().getText().toString().trim().isEmpty()) {
            tilAirbillWrapper.setError(getResources().getString(R.string.msg_blank));
            tilAirbillWrapper.setErrorEnabled(true);
            isValid = false;
        } else if (!tilAirbillWrapper.getEditText().getText().toString().trim().matches("^[0-9]*$")) {
            tilAirbillWrapper.setError(getString(R.string.invalid_number_msg));
            tilAirbillWrapper.setErrorEnabled(true);
            isValid = false;
        }
        if (isValid) {
            tilAirbillWrapper.setErrorEnabled(false);
        }
        return isValid;
    }

    // Allows blank value for validation
    private boolean validateLocation(TextInputLayout tilLocationWrapper) {
        // Blank text passes; only non-blank text with a non-digit fails, e.g. "A7" is rejected
        // while "" and "42" pass.
        boolean isValid = true;
        if (!tilLocationWrapper.getEditText().getText().toString().trim().isEmpty()) {
            if (!tilLocationWrapper.getEditText().getText().toString().trim().matches("^[0-9]*$")) {
                tilLocationWrapper.setError(getString(R.string.invalid_number_msg));
                tilLocationWrapper.setErrorEnabled(true);
                isValid = false;
            }
        }
        if (isValid) {
            tilLocationWrapper.setErrorEnabled(false);
        }
        return isValid;
    }

    /**
     * Gives a 14-digit timestamp, year, month, day, then hour, minute, second on a 24-hour clock,
     * always in UTC whatever the device zone.
     */
    private String getUTCDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    private void updateScanLocation() {
        // The post is built only inside the location callback, so nothing is sent until
        // LocationManager reports.
        LocationManager.runWithLocation(this, new OnLocationListener() {
            @Override
            public void onLocation(Location location, CallReason reason) {
                updateScanLocationInternal(location);
            }
        }, true);
    }

    private void updateScanLocationInternal(Location location) {
        LocationScanPostData postData = new LocationScanPostData();
        postData.UserGUID = LoginManager.getUserData_GUID();
        postData.AirbillNumber = _tilAirbillWrapper.getEditText().getText().toString().trim();
        postData.DateTimeOfScan = getUTCDateTime();
        // A null location sends null LocationData; otherwise latitude and longitude are joined by
        // a comma, e.g. 40.5 and -73.2 give "40.5,-73.2".
        postData.LocationData = location != null ? location.getLatitude() + "," + location.getLongitude() : null;
        postData.LocationIdentifier = _tilLocationWrapper.getEditText().getText().toString().trim();
        TaskManager.ScanLocation(getContext(), postData, new Callback<LocationScanData>() {
            @Override
            public void call(LocationScanData data) {
                // hasError marks a failure reported in the response body; clearing both fields on
                // success readies the form for the next scan.
                if (!data.hasError) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    _tilAirbillWrapper.getEditText().setText("");
                    _tilLocationWrapper.getEditText().setText("");
                } else {
                    UIUtils.showErrorDialog(getContext(), data.errorMessage);
                }
            }

            @Override
            public void callError(VolleyError error) {
            }
        });
    }

    /**
     * The title, the tag "RootScannerFragment" and the hint are handed to the scanner screen; the
     * request code comes back in onActivityResult.
     */
    private void loadRootLocationScannerFragment(String hintText, int requestCode) {
        DetailScanActivity.startActivityForResult(getActivity(), RootLocationScannerFragment.class,
                getResources().getString(R.string.scanner_title), "RootScannerFragment", hintText, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {

        // The extras must hold the scanned number under the same key the scanner writes; unknown
        // request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_LOC_AIRBILL:
                _tilAirbillWrapper.getEditText().setText(data.getExtras().getString("SCANNER_SCANNING_NUMBER"));
                break;
            case REQUEST_CODE_LOCATION:
                _tilLocationWrapper.getEditText().setText(data.getExtras().getString("SCANNER_SCANNING_NUMBER"));
                break;
            default:
                break;
        }
    }
}
