/*
 * Shows a return form for the vehicle carried in the hosting activity's intent and posts the
 * entered odometer, fuel level, notes and checkbox states to the server. onCreateView reads the
 * vehicle data. onViewCreated then fills in the name and license number, builds a popup list for
 * choosing the fuel level, and attaches validation listeners to the odometer and fuel fields. The
 * Return button calls vehicleCheckIn only when both fields pass validate. A successful response
 * clears two cached vehicle keys, opens the vehicle navigation screen and finishes the activity.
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
import com.jaldavan.cnwmobile.datamodel.VehicleCheckInPostData;
import com.jaldavan.cnwmobile.datamodel.VehicleListItemData;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class VehicleReturnFragment extends BaseFragment
{
    //region Properties
    private CheckBox            _cbFuelCard;
    private CheckBox            _cbDolly;

    private PopupAdapter        _adapterFuel;

    /**
     * Fuel level labels loaded from the fuel_oil_arrays resource; the popup's row positions index
     * straight into this array.
     */
    private String              _list[];

    private ListPopupWindow     _lpwFuel;

    /**
     * Set in onCreateView from the intent extras; the displayed name and license number and the
     * posted VehicleGUID all come from it, so it must be non-null by the time onViewCreated runs.
     */
    private VehicleListItemData _vehicleData;

    private boolean _isSavedViewState = false;

    /**
     * getEditText() is called on these wrappers without a null check, so each layout must contain
     * an EditText.
     */
    private TextInputLayout     _tilOdometerWrapper;
    private TextInputLayout     _tilFuelLevelWrapper;
    private TextInputLayout     _tilDamageNoteWrapper;
    private TextInputLayout     _tilMechanicalIssuesWrapper;
    //endregion


    public static VehicleReturnFragment newInstance() { return new VehicleReturnFragment(); }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _isSavedViewState = isSavedViewState(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Decodes the DetailActivity intent extras as VehicleListItemData before the layout is
        // inflated, so the field is filled before onViewCreated binds the views.
        _vehicleData = DetailActivity.getExtraDataFromIntent(VehicleListItemData.class, this);

        return inflater.inflate(
                R.layout.fragment_vehicle_return, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //region UI Controls variable definitions
        //---------------------------------------------------------------------------------------------------------------------
        TextView 	_tvVehicleName          = view.findViewById(R.id.tvVehicleName);
        TextView 	_tvVehicleLicenseNumber = view.findViewById(R.id.tvVehicleLicenseNumber);

                    _cbFuelCard             = view.findViewById(R.id.cbFuelCard);
                    _cbDolly                = view.findViewById(R.id.cbDolly);

                    _tilOdometerWrapper         = view.findViewById(R.id.tilOdometerWrapper);
                    _tilFuelLevelWrapper        = view.findViewById(R.id.tilFuelLevelWrapper);
                    _tilDamageNoteWrapper       = view.findViewById(R.id.tilDamageNoteWrapper);
                    _tilMechanicalIssuesWrapper = view.findViewById(R.id.tilMechanicalIssuesWrapper);

        Button 		_btnCancel              = view.findViewById(R.id.btnCancel);
        Button 		_btnReturn              = view.findViewById(R.id.btnReturn);
        //---------------------------------------------------------------------------------------------------------------------
        //endregion

        //region Main code body
        //---------------------------------------------------------------------------------------------------------------------
        _tvVehicleName			        .setText(_vehicleData.Name);
        _tvVehicleLicenseNumber			.setText(_vehicleData.LicenseNumber);
        //---------------------------------------------------------------------------------------------------------------------

        //region View.OnTouchListener
        View.OnTouchListener _touchListenerFuel = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                // Only the finger-up event opens the popup and is consumed; returning false for
                // other actions lets the EditText handle down and move events as usual.
                if (e.getAction() == MotionEvent.ACTION_UP)
                {
                    _lpwFuel.show();
                    return true;
                }
                return false;
            }
        };
        //endregion

        //region AdapterView.OnItemClickListener = new AdapterView.OnItemClickListener()
        AdapterView.OnItemClickListener _onItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                // Marks the tapped row as the adapter's selection and rebinds that row's view
                // before the label is copied into the field.
                _adapterFuel.setPosition(position);
                _adapterFuel.getView(position, v, adapter);

                String item = _list[position];
                // Setting the text fires the fuel TextWatcher below, so choosing an item also
                // re-validates the fuel field.
                _tilFuelLevelWrapper.getEditText().setText(item);

                _lpwFuel.dismiss();
            }
        };
        //endregion

        //region EditText
        //---------------------------------------------------------------------------------------------------------------------
        //region Sets 'Touch' listener
        _tilFuelLevelWrapper     .getEditText().setOnTouchListener(_touchListenerFuel);
        //endregion

        //region Creates
        _list           = getResources().getStringArray(R.array.fuel_oil_arrays);
        _adapterFuel    = new PopupAdapter(getContext(), _list);

        _lpwFuel    = new ListPopupWindow(getContext());
        //endregion

        //region Sets
        _lpwFuel     .setAdapter(_adapterFuel);
        _lpwFuel     .setAnchorView(_tilFuelLevelWrapper.getEditText());
        // Modal, so the popup takes focus and a touch outside it dismisses the list instead of
        // reaching the form.
        _lpwFuel     .setModal(true);
        _lpwFuel     .setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        _lpwFuel     .setAnimationStyle(R.style.DialogAnimation);
        _lpwFuel     .setOnItemClickListener(_onItemClickListener);
        //endregion

        //region TextWatcher
        _tilOdometerWrapper.getEditText().addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after){}
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // Runs on every keystroke and again when focus leaves, so the wrapper's error
                // state follows the current text.
                validate(_tilOdometerWrapper);
            }
        });

        _tilOdometerWrapper.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    validate(_tilOdometerWrapper);
                }
            }
        });

        _tilFuelLevelWrapper.getEditText().addTextChangedListener(new TextWatcher()
        {

            public void afterTextChanged(Editable s)
            {

            }


            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after){}
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // Also fired by the popup's setText, not only by typing.
                validate(_tilFuelLevelWrapper);
            }
        });

        _tilFuelLevelWrapper.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    validate(_tilFuelLevelWrapper);
                }
            }
        });
        //endregion
        //---------------------------------------------------------------------------------------------------------------------
        //endregion


        //region Click
        //---------------------------------------------------------------------------------------------------------------------
        //region Button cancelListener/returnListener
        _btnCancel			.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel finishes the hosting activity without posting anything.
                getActivity().finish();
            }
        });

        _btnReturn			.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both results are computed before the test, so each field shows its own error
                // even when the first one fails; putting the calls inside a short-circuit && would
                // skip the fuel check after an odometer failure.
                boolean isOdometerValid = validate(_tilOdometerWrapper);
                boolean isFuelLevelValid = validate(_tilFuelLevelWrapper);

                if ((isOdometerValid) && (isFuelLevelValid)){
                    vehicleCheckIn();
                }
            }
        });
        //endregion
        //---------------------------------------------------------------------------------------------------------------------
        //endregion

        //endregion
    }


    //region Methods
    private void vehicleCheckIn()
    {
        VehicleCheckInPostData checkInData = new VehicleCheckInPostData();

        checkInData.UserGUID        = LoginManager.getUserData_GUID();
        checkInData.VehicleGUID     = _vehicleData.VehicleGUID;
        // Long.parseLong throws NumberFormatException on empty or non-numeric text, so this step
        // expects a whole number such as "12345", which becomes 12345L; the Return handler gates
        // the call on validate.
        checkInData.OdometerIn      = Long.parseLong(_tilOdometerWrapper.getEditText().getText().toString());
        // The fuel level is sent as the 1-based position of the chosen label in the adapter: the
        // first label gives 1 and the third gives 3.
        checkInData.FuelLevelIn     = _adapterFuel.getPosition(_tilFuelLevelWrapper.getEditText().getText().toString()) + 1;
        // Notes are sent exactly as typed and may be empty strings.
        checkInData.DamageNoteIn    = _tilDamageNoteWrapper.getEditText().getText().toString();
        checkInData.MechanicalIssuesIn = _tilMechanicalIssuesWrapper.getEditText().getText().toString();
        // The checkbox states are sent as booleans.
        checkInData.FuelCardIn      = _cbFuelCard.isChecked();
        checkInData.DollyIn         = _cbDolly.isChecked();

        // Posts asynchronously; the screen changes only in the success callback below.
        TaskManager.VehicleCheckIn(
                getContext(),
                checkInData,
                new Callback<EmptyData>()
                {
                    @Override
                    public void call(EmptyData Result)
                    {
                        // Clears the cached vehicle_guid and vehicle_checked entries before
                        // navigating, then finishes this activity so the vehicle screen opened
                        // here replaces the form. If the user has left the form, only the cache
                        // is cleared.
                        DataCach.setData("vehicle_guid", null);
                        DataCach.setData("vehicle_checked", null);
                        if (getActivity() != null) {
                            NavigationActivity.startActivity(getContext(), R.id.nav_vehicle);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void callError(VolleyError error) { }
                }
        );
    }
    //endregion
}
