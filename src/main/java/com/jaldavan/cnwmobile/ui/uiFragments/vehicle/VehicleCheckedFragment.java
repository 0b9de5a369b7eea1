/*
 * Shows the check-out record cached after a successful pick. The Gson JSON stored under
 * "vehicle_checked" is parsed into VehicleCheckedData, and its vehicle name, license number,
 * odometer, fuel and oil levels, notes and check boxes are written into the form. When nothing is
 * cached, every text field gets a single space, the boxes are cleared and no vehicle is kept. The
 * Return button hands the cached vehicle to VehicleReturnFragment through DetailActivity, and does
 * so only when a record was loaded.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.VehicleCheckedData;
import com.jaldavan.cnwmobile.datamodel.VehicleListItemData;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

public class VehicleCheckedFragment extends BaseFragment {
    TextInputLayout _tilOdometerWrapper;
    TextInputLayout _tilFuelLevelWrapper;
    TextInputLayout _tilOilLevelWrapper;
    TextInputLayout _tilDamageNoteWrapper;
    TextInputLayout _tilMechanicalIssuesWrapper;

    /**
     * Set only from a cached check-out record. It stays null when nothing is cached, and that null
     * is what makes the Return button do nothing.
     */
    private VehicleListItemData _vehicleData;

    public static VehicleCheckedFragment newInstance() {
        return new VehicleCheckedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_checked, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvVehicleName = view.findViewById(R.id.tvVehicleName);
        TextView tvVehicleLicenseNumber = view.findViewById(R.id.tvVehicleLicenseNumber);
        _tilOdometerWrapper = view.findViewById(R.id.tilOdometerWrapper);
        _tilFuelLevelWrapper = view.findViewById(R.id.tilFuelLevelWrapper);
        _tilOilLevelWrapper = view.findViewById(R.id.tilOilLevelWrapper);
        _tilDamageNoteWrapper = view.findViewById(R.id.tilDamageNoteWrapper);
        _tilMechanicalIssuesWrapper = view.findViewById(R.id.tilMechanicalIssuesWrapper);
        CheckBox cbSafetyCheck = view.findViewById(R.id.cbSafetyCheck);
        CheckBox cbFuelCard = view.findViewById(R.id.cbFuelCard);
        CheckBox cbDolly = view.findViewById(R.id.cbDolly);
        Button btnReturn = view.findViewById(R.id.btnReturn);

        // VehiclePickFragment writes this key as Gson JSON once its check-out request succeeds.
        final String data = DataCach.getString("vehicle_checked");
        // Null and empty are treated alike, as no record: the form is blanked and the name and
        // license labels keep their layout text.
        if (data == null || data.isEmpty()) {
            _vehicleData = null;
            _tilOdometerWrapper.getEditText().setText(" ");
            _tilFuelLevelWrapper.getEditText().setText(" ");
            _tilOilLevelWrapper.getEditText().setText(" ");
            _tilDamageNoteWrapper.getEditText().setText(" ");
            _tilMechanicalIssuesWrapper.getEditText().setText(" ");
            cbSafetyCheck.setChecked(false);
            cbFuelCard.setChecked(false);
            cbDolly.setChecked(false);
        } else {
            Gson gson = new Gson();
            // The cached JSON was produced by serializing this same class with Gson on the pick
            // screen, so field names must stay in step on both sides.
            VehicleCheckedData vehicleCheckedData = gson.fromJson(data, VehicleCheckedData.class);
            _vehicleData = vehicleCheckedData.vehicleListItemData;
            tvVehicleName.setText(vehicleCheckedData.vehicleListItemData.Name);
            tvVehicleLicenseNumber.setText(vehicleCheckedData.vehicleListItemData.LicenseNumber);

            // Levels are stored 1-based
            final String[] list = getResources().getStringArray(R.array.fuel_oil_arrays);
            _tilOdometerWrapper.getEditText().setText(vehicleCheckedData.vehicleCheckOutData.OdometerOut.toString());
            // The stored level minus one indexes fuel_oil_arrays, the same array the pick screen
            // offers. For example, a stored 3 shows list[2], the third label, and oil below works
            // the same way.
            _tilFuelLevelWrapper.getEditText().setText(list[vehicleCheckedData.vehicleCheckOutData.FuelLevelOut.intValue() - 1]);
            _tilOilLevelWrapper.getEditText().setText(list[vehicleCheckedData.vehicleCheckOutData.OilLevelOut.intValue() - 1]);
            _tilDamageNoteWrapper.getEditText().setText(vehicleCheckedData.vehicleCheckOutData.DamageNoteOut);
            _tilMechanicalIssuesWrapper.getEditText().setText(vehicleCheckedData.vehicleCheckOutData.MechanicalIssuesOut);
            cbSafetyCheck.setChecked(vehicleCheckedData.vehicleCheckOutData.SafetyCheckOut);
            cbFuelCard.setChecked(vehicleCheckedData.vehicleCheckOutData.FuelCardOut);
            cbDolly.setChecked(vehicleCheckedData.vehicleCheckOutData.DollyOut);
        }

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap when no record was loaded and the vehicle was never set.
                if (_vehicleData != null) {
                    // Passes the vehicle taken from the cached record, so the return screen works
                    // on the vehicle that was checked out.
                    DetailActivity.startActivity(getContext(), VehicleReturnFragment.class, getResources().getString(R.string.return_title), "VehicleReturnFragment", _vehicleData);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the error display on all five wrappers each time the screen comes back.
        errorEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errorEnabled(false);
    }

    /**
     * Toggles error display on every wrapper together. Passing false hides any error text left on
     * them.
     */
    private void errorEnabled(boolean _enabled) {
        _tilOdometerWrapper.setErrorEnabled(_enabled);
        _tilFuelLevelWrapper.setErrorEnabled(_enabled);
        _tilOilLevelWrapper.setErrorEnabled(_enabled);
        _tilDamageNoteWrapper.setErrorEnabled(_enabled);
        _tilMechanicalIssuesWrapper.setErrorEnabled(_enabled);
    }
}
