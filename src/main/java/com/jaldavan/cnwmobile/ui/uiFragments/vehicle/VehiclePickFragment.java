/*
 * Collects a vehicle check-out and posts it through TaskManager.VehicleCheckOut: odometer, fuel
 * and oil levels chosen from popup lists, damage and mechanical notes, and three check boxes. The
 * vehicle comes from the DetailActivity extra read in onCreateView, before onViewCreated shows its
 * name and license number. Odometer, fuel and oil are validated on every text change, on losing
 * focus and again when Pick is tapped, and the request goes out only when all three pass. On
 * success the vehicle GUID and the whole check-out record are cached, and the app moves to the
 * vehicle section of NavigationActivity.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.vehicle;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.adapters.popup.PopupAdapter;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.VehicleCheckOutPostData;
import com.jaldavan.cnwmobile.datamodel.VehicleCheckedData;
import com.jaldavan.cnwmobile.datamodel.VehicleListItemData;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

public class VehiclePickFragment extends BaseFragment {
    /**
     * Read from the launching intent in onCreateView. onViewCreated and vehicleCheckOut both
     * dereference it.
     */
    private VehicleListItemData _vehicleData;
    private TextInputLayout _tilOdometerWrapper;
    private TextInputLayout _tilFuelLevelWrapper;
    private TextInputLayout _tilOilLevelWrapper;
    private TextInputLayout _tilDamageNoteWrapper;
    private TextInputLayout _tilMechanicalIssuesWrapper;
    private ListPopupWindow _lpwFuel;
    private ListPopupWindow _lpwOil;
    private PopupAdapter _adapterFuel;
    private PopupAdapter _adapterOil;
    private CheckBox _cbSafetyCheck;
    private CheckBox _cbFuelCard;
    private CheckBox _cbDolly;
    private boolean _isSavedViewState;
    /**
     * Level labels from fuel_oil_arrays, shared by both popups. A label's index in this array is
     * the zero-based level.
     */
    private String[] _list;

    public static VehiclePickFragment newInstance() {
        return new VehiclePickFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before onViewCreated, which reads Name and LicenseNumber from it straight away.
        _vehicleData = DetailActivity.getExtraDataFromIntent(VehicleListItemData.class, this);
        return inflater.inflate(R.layout.fragment_vehicle_pick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvVehicleName = view.findViewById(R.id.tvVehicleName);
        TextView tvVehicleLicenseNumber = view.findViewById(R.id.tvVehicleLicenseNumber);
        tvVehicleName.setText(_vehicleData.Name);
        tvVehicleLicenseNumber.setText(_vehicleData.LicenseNumber);

        _cbSafetyCheck = view.findViewById(R.id.cbSafetyCheck);
        _cbFuelCard = view.findViewById(R.id.cbFuelCard);
        _cbDolly = view.findViewById(R.id.cbDolly);

        _tilOdometerWrapper = view.findViewById(R.id.tilOdometerWrapper);

        _tilFuelLevelWrapper = view.findViewById(R.id.tilFuelLevelWrapper);
        _tilOilLevelWrapper = view.findViewById(R.id.tilOilLevelWrapper);
        _tilDamageNoteWrapper = view.findViewById(R.id.tilDamageNoteWrapper);
        _tilMechanicalIssuesWrapper = view.findViewById(R.id.tilMechanicalIssuesWrapper);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnPick = view.findViewById(R.id.btnPick);

        // Opens the fuel list on finger-up only and consumes that event. Other touch actions
        // return false and reach the field as usual.
        View.OnTouchListener fuelOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    _lpwFuel.show();
                    return true;
                }
                return false;
            }
        };

        View.OnTouchListener oilOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    _lpwOil.show();
                    return true;
                }
                return false;
            }
        };

        // Selecting a row records the position in the fuel adapter and copies the matching label
        // into the field. That setText fires the fuel TextWatcher below, so validation runs at
        // once.
        AdapterView.OnItemClickListener fuelOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _adapterFuel.setPosition(position);
                _adapterFuel.getView(position, view, parent);
                String value = _list[position];
                _tilFuelLevelWrapper.getEditText().setText(value);
                _lpwFuel.dismiss();
            }
        };

        // Works the same as the fuel handler, but against the oil adapter and field.
        AdapterView.OnItemClickListener oilOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _adapterOil.setPosition(position);
                _adapterOil.getView(position, view, parent);
                String value = _list[position];
                _tilOilLevelWrapper.getEditText().setText(value);
                _lpwOil.dismiss();
            }
        };

        // Set before the popups are built. The listeners reach _lpwFuel and _lpwOil only when
        // touched, and by then both exist.
        _tilFuelLevelWrapper.getEditText().setOnTouchListener(fuelOnTouchListener);
        _tilOilLevelWrapper.getEditText().setOnTouchListener(oilOnTouchListener);
        // Both adapters wrap the same array but are separate objects, so fuel and oil each keep
        // their own selected position.
        _list = getResources().getStringArray(R.array.fuel_oil_arrays);
        _adapterFuel = new PopupAdapter(getContext(), _list);
        _adapterOil = new PopupAdapter(getContext(), _list);
        // Each popup is anchored to its field so the list opens against it. It is modal, so it
        // takes all touch input while shown, and a touch outside dismisses it.
        _lpwFuel = new ListPopupWindow(getContext());
        _lpwFuel.setAdapter(_adapterFuel);
        _lpwFuel.setAnchorView(_tilFuelLevelWrapper.getEditText());
        _lpwFuel.setModal(true);
        _lpwFuel.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        _lpwFuel.setAnimationStyle(R.style.DialogAnimation);
        _lpwFuel.setOnItemClickListener(fuelOnItemClickListener);
        _lpwOil = new ListPopupWindow(getContext());
        _lpwOil.setAdapter(_adapterOil);
        _lpwOil.setAnchorView(_tilOilLevelWrapper.getEditText());
        _lpwOil.setModal(true);
        _lpwOil.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        _lpwOil.setAnimationStyle(R.style.DialogAnimation);
        _lpwOil.setOnItemClickListener(oilOnItemClickListener);

        // The odometer is rechecked on each keystroke and again when focus leaves, without waiting
        // for Pick.
        _tilOdometerWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(_tilOdometerWrapper);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        _tilOdometerWrapper.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate(_tilOdometerWrapper);
                }
            }
        });
        // Both typed text and the popup's setText land here, so a pick from the list is validated
        // too.
        _tilFuelLevelWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(_tilFuelLevelWrapper);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        _tilFuelLevelWrapper.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate(_tilFuelLevelWrapper);
                }
            }
        });

        _tilOilLevelWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(_tilOilLevelWrapper);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        _tilOilLevelWrapper.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate(_tilOilLevelWrapper);
                }
            }
        });

        // Ends the hosting activity without sending anything or touching the cache.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each result is kept in its own variable so all three validate calls run. Chained
                // inline with &&, a failed odometer would skip the fuel and oil checks.
                boolean isOdometerValid = validate(_tilOdometerWrapper);
                boolean isFuelValid = validate(_tilFuelLevelWrapper);
                boolean isOilValid = validate(_tilOilLevelWrapper);

                if (isOdometerValid && isFuelValid && isOilValid) {
                    vehicleCheckOut();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the error display on every wrapper whenever the screen resumes.
        errorEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errorEnabled(false);
    }

    /**
     * Builds the post body from the form and the picked vehicle, wraps it with the vehicle in
     * VehicleCheckedData, and sends it. Only the success path changes the cache or the screen. It
     * is reached only after the three validations pass, which Long.parseLong on the odometer text
     * depends on.
     */
    private void vehicleCheckOut() {
        // Notes are trimmed, so input of only whitespace counts as empty.
        String damageNote = _tilDamageNoteWrapper.getEditText().getText().toString().trim();
        String mechanicalIssues = _tilMechanicalIssuesWrapper.getEditText().getText().toString().trim();

        final VehicleCheckOutPostData vehicleCheckOutPostData = new VehicleCheckOutPostData();
        vehicleCheckOutPostData.UserGUID = LoginManager.getUserData_GUID();
        vehicleCheckOutPostData.VehicleGUID = _vehicleData.VehicleGUID;
        vehicleCheckOutPostData.OdometerOut = Long.parseLong(_tilOdometerWrapper.getEditText().getText().toString());
        // Levels are sent 1-based
        vehicleCheckOutPostData.FuelLevelOut = _adapterFuel.getPosition(_tilFuelLevelWrapper.getEditText().getText().toString()) + 1;
        // Oil uses the same mapping as fuel: the label's index in the adapter plus one. For
        // example, the first label gives 1, which the checked screen turns back into index 0.
        vehicleCheckOutPostData.OilLevelOut = _adapterOil.getPosition(_tilOilLevelWrapper.getEditText().getText().toString()) + 1;
        // An empty note is sent as a single space rather than an empty string.
        vehicleCheckOutPostData.DamageNoteOut = damageNote.isEmpty() ? " " : damageNote;
        vehicleCheckOutPostData.MechanicalIssuesOut = mechanicalIssues.isEmpty() ? " " : mechanicalIssues;
        vehicleCheckOutPostData.SafetyCheckOut = _cbSafetyCheck.isChecked();
        vehicleCheckOutPostData.FuelCardOut = _cbFuelCard.isChecked();
        vehicleCheckOutPostData.DollyOut = _cbDolly.isChecked();

        // Built before the request from the same post object, so the cached copy holds exactly the
        // values that were sent.
        final VehicleCheckedData vehicleCheckedData = new VehicleCheckedData();
        vehicleCheckedData.vehicleListItemData = _vehicleData;
        vehicleCheckedData.vehicleCheckOutData = vehicleCheckOutPostData;

        TaskManager.VehicleCheckOut(getContext(), vehicleCheckOutPostData, new Callback<EmptyData>() {
            @Override
            public void call(EmptyData object) {
                // The cache is written before navigating, so the screens reached next can read the
                // new GUID and record. VehicleCheckedFragment reads "vehicle_checked".
                DataCach.setData("vehicle_guid", _vehicleData.VehicleGUID);

                Gson gson = new Gson();
                DataCach.setData("vehicle_checked", gson.toJson(vehicleCheckedData));

                NavigationActivity.startActivity(getContext(), R.id.nav_vehicle);
                // Closes the pick screen's activity, which removes it from the back stack.
                getActivity().finish();
            }

            @Override
            public void callError(VolleyError error) {
            }
        });
    }

    /**
     * Switches error display for all five wrappers at once.
     */
    private void errorEnabled(boolean _enabled) {
        _tilOdometerWrapper.setErrorEnabled(_enabled);
        _tilFuelLevelWrapper.setErrorEnabled(_enabled);
        _tilOilLevelWrapper.setErrorEnabled(_enabled);
        _tilDamageNoteWrapper.setErrorEnabled(_enabled);
        _tilMechanicalIssuesWrapper.setErrorEnabled(_enabled);
    }
}
