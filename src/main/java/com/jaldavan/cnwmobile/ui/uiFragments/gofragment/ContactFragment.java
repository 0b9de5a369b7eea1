/*
 * Shows a contact phone number and email in two text fields, first filled with blank placeholders
 * and then with values from TaskManager.GetContactUsInfo. Tapping the phone field stores the
 * trimmed number and asks BaseActivity's permission manager for CALL_PHONE. The answer arrives in
 * onCheckPermissionCompleted, which keeps the Permission and places the call, or in
 * onPermissionSettings, which offers the app settings screen. Tapping the email field opens a
 * mailto compose screen if some app can handle it.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.gofragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.go.ContactUsInfoData;
import com.jaldavan.cnwmobile.managers.PermissionManager.Permission;
import com.jaldavan.cnwmobile.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.BaseActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Shows contact phone number and email
 */
public class ContactFragment extends BaseFragment implements OnCheckPermissionCompletedListener {
    private TextInputLayout _tilPhoneNumberWrapper;
    private TextInputLayout _tilEmailWrapper;
    /**
     * Set on the phone click and read later in actionCall, after the asynchronous permission check
     * returns.
     */
    private String _phoneNumber;
    private Permission _permissions;
    /**
     * Request code handed to the permission manager for the call permission.
     */
    private static final int PERMISSION_REQUEST_CALL = 1;

    public ContactFragment() {
    }

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this._tilPhoneNumberWrapper = view.findViewById(R.id.tilPhoneNumberWrapper);
        this._tilEmailWrapper = view.findViewById(R.id.tilEmailWrapper);

        //set default value
        loadControlValue(new ContactUsInfoData());

        // The cache is allowed. A failure shows a toast only when there is a message, and network
        // errors are ignored, so the fields keep their placeholders.
        TaskManager.GetContactUsInfo(getContext(), new Callback<ContactUsInfoData>() {
            @Override
            public void call(ContactUsInfoData contactUsInfoData) {
                if (contactUsInfoData.IsSuccessful) {
                    loadControlValue(contactUsInfoData);
                } else {
                    if (contactUsInfoData.ErrorMessage != null && !contactUsInfoData.ErrorMessage.isEmpty()) {
                        Toast.makeText(getContext(), contactUsInfoData.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void callError(VolleyError error) {
            }
        }, true);

        this._tilPhoneNumberWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // Trimming turns the single-space placeholder from loadControlValue into an empty
                // string, so a missing number leads to the toast instead of a call.
                _phoneNumber = _tilPhoneNumberWrapper.getEditText().getText().toString().trim();

                if (_phoneNumber != null && !_phoneNumber.isEmpty()) {
                    checkPermissions();
                } else {
                    Toast.makeText(getActivity(), R.string.phone_exist_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        this._tilEmailWrapper.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = _tilEmailWrapper.getEditText().getText().toString().trim();

                // The same trim makes the " " placeholder empty, so tapping an empty email field
                // does nothing.
                if (email != null && !email.isEmpty()) {
                    composeEmail(email);
                }
            }
        });
    }

    /**
     * A missing or empty value becomes a single space rather than leaving the field's old text;
     * the click handlers trim it back to empty.
     */
    private void loadControlValue(ContactUsInfoData contactUsInfoData) {
        if (contactUsInfoData.PhoneNumber != null && !contactUsInfoData.PhoneNumber.isEmpty()) {
            this._tilPhoneNumberWrapper.getEditText().setText(contactUsInfoData.PhoneNumber);
        } else {
            this._tilPhoneNumberWrapper.getEditText().setText(" ");
        }

        if (contactUsInfoData.EmailAddress != null && !contactUsInfoData.EmailAddress.isEmpty()) {
            this._tilEmailWrapper.getEditText().setText(contactUsInfoData.EmailAddress);
        } else {
            this._tilEmailWrapper.getEditText().setText(" ");
        }
    }

    private void checkPermissions() {
        ((BaseActivity) this.getActivity()).getPermissionManager().checkPermissions(new String[]{
                Manifest.permission.CALL_PHONE},
                PERMISSION_REQUEST_CALL,
                this);
    }

    private void showAppSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_info_text);
        builder.setMessage(R.string.phone_permission_msg);
        builder.setPositiveButton(R.string.settings_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens this app's own details page in system settings, addressed by a "package:"
                // URI built from its package name.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Cancelling only closes the dialog; nothing else happens.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    private void actionCall() {
        // The call is placed only when a permission result has arrived and grants calling;
        // otherwise the tap has no effect.
        if (this._permissions != null && this._permissions.getPermCall()) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + this._phoneNumber));
            startActivity(intent);
        }
    }

    @Override
    public void onCheckPermissionCompleted(Permission permission) {
        _permissions = permission;
        actionCall();
    }

    @Override
    public void onPermissionSettings(Permission permission) {
        // The settings dialog is offered only on Android 6.0 (API 23) and later, where runtime
        // permissions exist; on older versions nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showAppSettingsDialog();
        }
    }

    private void composeEmail(String emailAddress) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + emailAddress));

        // Checking for a handler first avoids an ActivityNotFoundException when no app accepts
        // mailto links.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }
}
