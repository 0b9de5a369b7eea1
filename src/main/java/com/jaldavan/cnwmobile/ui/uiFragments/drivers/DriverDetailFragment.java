/*
 * Shows one driver's name, phone number, email and STA number in four text fields, filled from the
 * DriversItemData carried by the hosting DetailActivity. The data is read in onCreateView so that
 * it is already present when onViewCreated finds the views and fills them.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.drivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.DriversItemData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Read-only view of one driver, taken from the hosting activity's intent; nothing is loaded or
 * posted.
 */
public class DriverDetailFragment extends BaseFragment {
    private TextInputLayout _tilNameWrapper;
    private TextInputLayout _tilPhoneNumberWrapper;
    private TextInputLayout _tilEmailWrapper;
    private TextInputLayout _tilSTANumberWrapper;

    private DriversItemData _driverData;

    public DriverDetailFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _driverData = DetailActivity.getExtraDataFromIntent(DriversItemData.class, this);
        return inflater.inflate(R.layout.fragment_driver_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilNameWrapper = view.findViewById(R.id.tilNameWrapper);
        _tilPhoneNumberWrapper = view.findViewById(R.id.tilPhoneNumberWrapper);
        _tilEmailWrapper = view.findViewById(R.id.tilEmailWrapper);
        _tilSTANumberWrapper = view.findViewById(R.id.tilSTANumberWrapper);

        // Turns off the error area on all four wrappers, since nothing on this screen is
        // validated; it must follow the lookups just above.
        errorEnabled(false);
        loadControlValue();
    }

    /**
     * Applies the same setting to each of the four wrappers; it is only ever called with false.
     */
    private void errorEnabled(boolean isEnabled) {
        _tilNameWrapper.setErrorEnabled(isEnabled);
        _tilPhoneNumberWrapper.setErrorEnabled(isEnabled);
        _tilEmailWrapper.setErrorEnabled(isEnabled);
        _tilSTANumberWrapper.setErrorEnabled(isEnabled);
    }

    /**
     * A missing or empty value is shown as a single space, as on the profile screen.
     */
    private void loadControlValue() {
        // Every field goes through setText, so the rule for empty values is applied in one place.
        setText(_tilNameWrapper, _driverData.Name);
        setText(_tilPhoneNumberWrapper, _driverData.PhoneNumber);
        setText(_tilEmailWrapper, _driverData.EmailAddress);
        setText(_tilSTANumberWrapper, _driverData.STANumber);
    }

    private void setText(TextInputLayout textInputLayout, String value) {
        // A null PhoneNumber and "" both display " ". Any other value, even one made only of
        // spaces, is shown untrimmed.
        textInputLayout.getEditText().setText(value != null && !value.isEmpty() ? value : " ");
    }
}
