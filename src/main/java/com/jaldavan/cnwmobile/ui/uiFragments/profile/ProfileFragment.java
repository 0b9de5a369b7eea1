/*
 * Shows the signed-in user's profile and offers a button that opens the password-change screen.
 * After the layout is inflated, onViewCreated binds the six TextInputLayout wrappers, wires the
 * button, switches error display off on every wrapper, and then fills each wrapper from the
 * UserInfo that LoginManager returns. The wrappers must be bound before errorEnabled or
 * loadControlValue runs, because both use them without null checks.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.UserInfo;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.changepassword.CreatePasswordFragment;
import com.google.android.material.textfield.TextInputLayout;

public class ProfileFragment extends BaseFragment {
    /**
     * Display labels for the one-letter courier type codes "A", "C" and "E" that loadControlValue
     * translates.
     */
    private static final String AGENT_NAME = "AGENT";
    private static final String CONTRACTOR_NAME = "CONTRACTOR";
    private static final String EMPLOYEE_NAME = "EMPLOYEE";

    /**
     * Each wrapper is bound in onViewCreated and stays null until then, so errorEnabled and
     * loadControlValue may only run after that binding.
     */
    private TextInputLayout _tilFirstNameWrapper;
    private TextInputLayout _tilLastNameWrapper;
    private TextInputLayout _tilTimezoneWrapper;
    private TextInputLayout _tilSizeWrapper;
    private TextInputLayout _tilWeightWrapper;
    private TextInputLayout _tilCourierTypeWrapper;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilFirstNameWrapper = view.findViewById(R.id.tilFirstNameWrapper);
        _tilLastNameWrapper = view.findViewById(R.id.tilLastNameWrapper);
        _tilTimezoneWrapper = view.findViewById(R.id.tilTimezoneWrapper);
        _tilSizeWrapper = view.findViewById(R.id.tilSizeWrapper);
        _tilWeightWrapper = view.findViewById(R.id.tilWeightWrapper);
        _tilCourierTypeWrapper = view.findViewById(R.id.tilCourierTypeWrapper);

        Button btnChangePassword = view.findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CreatePasswordFragment inside DetailActivity, passing a title, a tag
                // string and an advice text about password strength.
                DetailActivity.startActivity(getContext(), CreatePasswordFragment.class,
                        "Change Password", "CreatePasswordFragment",
                        "To keep your account safe, use a mix of letters, numbers, and symbols in your password.");
            }
        });

        // Error display is turned off on all six wrappers before values are filled in, so none of
        // them reserves room for an error line.
        errorEnabled(false);
        loadControlValue();
    }

    private void errorEnabled(boolean isEnabled) {
        _tilFirstNameWrapper.setErrorEnabled(isEnabled);
        _tilLastNameWrapper.setErrorEnabled(isEnabled);
        _tilTimezoneWrapper.setErrorEnabled(isEnabled);
        _tilSizeWrapper.setErrorEnabled(isEnabled);
        _tilWeightWrapper.setErrorEnabled(isEnabled);
        _tilCourierTypeWrapper.setErrorEnabled(isEnabled);
    }

    /**
     * Copies the current user data into the six fields. The result of getUserData is used without
     * a null check, so a user must already be loaded when this screen opens.
     */
    private void loadControlValue() {
        UserInfo userInfo = LoginManager.getUserData();

        // Each field follows the same rule: a non-null, non-empty value is shown as is, while null
        // or "" becomes a single space. For example, a null LastName shows " ", so every field
        // always receives some text.
        if (userInfo.FirstName != null && !userInfo.FirstName.isEmpty()) {
            _tilFirstNameWrapper.getEditText().setText(userInfo.FirstName);
        } else {
            _tilFirstNameWrapper.getEditText().setText(" ");
        }

        if (userInfo.LastName != null && !userInfo.LastName.isEmpty()) {
            _tilLastNameWrapper.getEditText().setText(userInfo.LastName);
        } else {
            _tilLastNameWrapper.getEditText().setText(" ");
        }

        if (userInfo.TimezoneID != null && !userInfo.TimezoneID.isEmpty()) {
            _tilTimezoneWrapper.getEditText().setText(userInfo.TimezoneID);
        } else {
            _tilTimezoneWrapper.getEditText().setText(" ");
        }

        if (userInfo.SizeUOM != null && !userInfo.SizeUOM.isEmpty()) {
            _tilSizeWrapper.getEditText().setText(userInfo.SizeUOM);
        } else {
            _tilSizeWrapper.getEditText().setText(" ");
        }

        if (userInfo.WeightUOM != null && !userInfo.WeightUOM.isEmpty()) {
            _tilWeightWrapper.getEditText().setText(userInfo.WeightUOM);
        } else {
            _tilWeightWrapper.getEditText().setText(" ");
        }

        // The courier type is stored as a code. "E" shows EMPLOYEE, "C" shows CONTRACTOR and "A"
        // shows AGENT, while any other non-empty code, such as "X", is shown unchanged. The match
        // is case-sensitive, so "e" falls to the default branch.
        if (userInfo.CourierType != null && !userInfo.CourierType.isEmpty()) {
            String courierTypeString;

            switch (userInfo.CourierType) {
                case "E":
                    courierTypeString = EMPLOYEE_NAME;

                    _tilCourierTypeWrapper.getEditText().setText(courierTypeString);
                    break;
                case "C":
                    courierTypeString = CONTRACTOR_NAME;

                    _tilCourierTypeWrapper.getEditText().setText(courierTypeString);
                    break;
                case "A":
                    courierTypeString = AGENT_NAME;

                    _tilCourierTypeWrapper.getEditText().setText(courierTypeString);
                    break;
                default:
                    courierTypeString = userInfo.CourierType;

                    _tilCourierTypeWrapper.getEditText().setText(courierTypeString);
                    break;
            }
        } else {
            // A null or empty courier type gets the same single-space placeholder as the other
            // fields.
            _tilCourierTypeWrapper.getEditText().setText(" ");
        }
    }
}
