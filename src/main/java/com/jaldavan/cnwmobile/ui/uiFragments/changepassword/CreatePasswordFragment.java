/*
 * Screen for setting a new password. Two TextInputLayout fields validate as the user types or
 * leaves them. The save button checks connectivity, revalidates both fields and compares the
 * trimmed entries, then posts the new password with the logged-in user's GUID through TaskManager.
 * A string extra read when the view is created controls two things. The literal "true" hides the
 * action bar up button and, after a successful change, sends the user to an activity chosen by
 * ApplicationID and finishes this one. Any other non-empty value is shown as the description text.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.changepassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.ChangePasswordPostData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.NavigationActivity;
import com.jaldavan.cnwmobile.ui.TabActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class CreatePasswordFragment extends BaseFragment {
    /**
     * Intent extra obtained through DetailActivity, null when absent; it is compared against
     * "true" in several places, so it carries either a flag or display text.
     */
    private String _description;

    public CreatePasswordFragment() {
        // Required empty public constructor
    }

    public static CreatePasswordFragment newInstance() {
        return new CreatePasswordFragment();
    }
    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read in onCreateView, so it is set before onViewCreated and the save callback use it.
        _description = DetailActivity.getExtraDataFromIntent(String.class, this);
        // Up navigation is disabled only for the "true" value, and the cast requires the host to
        // be a DetailActivity.
        if (_description != null && _description.equals("true")) {
            ((DetailActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        return inflater.inflate(R.layout.fragment_create_password, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        TextInputLayout tilNewPasswordWrapper = rootView.findViewById(R.id.tilNewPasswordWrapper);
        TextInputLayout tilRetypePasswordWrapper = rootView.findViewById(R.id.tilRetypePasswordWrapper);

        TextView descriptionView = rootView.findViewById(R.id.tvDescription);

        // The flag value "true" is never displayed; a null or empty extra leaves the layout's
        // default text.
        if (_description != null && !_description.isEmpty() && !_description.equals("true")) {
            descriptionView.setText(_description);
        }

        tilNewPasswordWrapper.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Revalidates on every keystroke, so the error updates live; for example, the
                // length message stays until the eighth non-space character.
                validateCreatePassword(tilNewPasswordWrapper);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tilNewPasswordWrapper.getEditText().setOnFocusChangeListener( new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                // Validating on focus loss also flags a field the user moved past without typing,
                // since no text change fired.
                if (!hasFocus) {
                    validateCreatePassword(tilNewPasswordWrapper);
                }
            }
        });

        //validations for retype password field
        tilRetypePasswordWrapper.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                validateRetypePassword(tilRetypePasswordWrapper);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tilRetypePasswordWrapper.getEditText().setOnFocusChangeListener( new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                if (!hasFocus) {
                    validateRetypePassword(tilRetypePasswordWrapper);
                }
            }
        });

        //validations for save button
        Button btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetOnline()) {
                    // The && short-circuits: when the new password fails, the retype field is not
                    // validated, so its error state is left as it was.
                    if (validateCreatePassword(tilNewPasswordWrapper) && validateRetypePassword(tilRetypePasswordWrapper)) {
                        // Both values are trimmed before comparing, so "secret12 " and "secret12"
                        // match.
                        if (tilRetypePasswordWrapper.getEditText().getText().toString().trim().equals(tilNewPasswordWrapper.getEditText().getText().toString().trim())) {
                            tilRetypePasswordWrapper.setErrorEnabled(false);
                            tilRetypePasswordWrapper.setError(null);
                            ChangePasswordPostData postData = new ChangePasswordPostData();
                            postData.UserGUID = LoginManager.getUserData_GUID();
                            // The trimmed text is sent, matching what was validated and compared.
                            postData.PswText = tilNewPasswordWrapper.getEditText().getText().toString().trim();
                            TaskManager.ChangePassword(
                                    getContext(),
                                    postData,
                                    new Callback<EmptyData>() {
                                        @Override
                                        public void call(EmptyData data) {
                                            // A failed result with a null or empty ErrorMessage
                                            // shows nothing.
                                            if (!data.IsSuccessful) {
                                                if (data.ErrorMessage != null && !data.ErrorMessage.isEmpty()) {
                                                    Toast.makeText(getContext(), data.ErrorMessage, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), R.string.password_updeted_successfully_msg, Toast.LENGTH_SHORT).show();
                                                if (_description != null && !_description.isEmpty()) {
                                                    if (_description.equals("true")) {
                                                        // Only the two listed ApplicationID values navigate
                                                        // away; any other value leaves the user on this
                                                        // screen after the success toast.
                                                        switch (LoginManager.getUserData().ApplicationID) {
                                                            case "PLSHIP":
                                                                TabActivity.startActivity(getActivity());
                                                                getActivity().finish();
                                                                break;
                                                            case "PLVEND":
                                                                NavigationActivity.startActivity(getActivity(), R.id.nav_task_list);
                                                                getActivity().finish();
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void callError(VolleyError error) {

                                        }
                                    },
                                    true);
                        } else {
                            // A mismatch is reported on the retype field and no request is sent.
                            tilRetypePasswordWrapper.setErrorEnabled(true);
                            tilRetypePasswordWrapper.setError(getResources().getString(R.string.msg_password_match));
                        }
                    }
                } else {
                    // When offline, nothing is validated or sent.
                    UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
                }
            }
        });

    }

    /**
     * Blank is checked before length, so an all-space entry gets the blank message. Example: "
     * abc1234 " trims to seven characters and gets msg_password, while "abcd1234" passes and
     * clears the error.
     */
    private boolean validateCreatePassword(TextInputLayout textInputLayout) {
        boolean valid = true;
        if (textInputLayout.getEditText().getText().toString().trim().isEmpty()) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getResources().getString(R.string.msg_blank));
            valid = false;
        } else if (textInputLayout.getEditText().getText().toString().trim().length() < 8) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getResources().getString(R.string.msg_password));
            valid = false;
        }

        if (valid) {
            textInputLayout.setErrorEnabled(false);
            textInputLayout.setError(null);
        }

        return valid;
    }

    /**
     * Only checks for non-blank input; matching is left to the save handler, so typing here never
     * shows the mismatch error.
     */
    private boolean validateRetypePassword(TextInputLayout textInputLayout) {
        boolean valid = true;
        if (textInputLayout.getEditText().getText().toString().trim().isEmpty()) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getResources().getString(R.string.msg_blank));
            valid = false;
        }

        if (valid) {
            textInputLayout.setErrorEnabled(false);
            textInputLayout.setError(null);
        }

        return valid;
    }
}
