/*
 * Runs a scanner screen that collects one or more digit-only codes, scanned or typed, and returns
 * them to the calling activity as the "SCANNER_SCANNING_DATA" string list. Each onStart asks for
 * camera permission; once it is granted, the embedded ScannerFragment is loaded on a later Handler
 * pass. Below API level M the scanner is also loaded directly in onViewCreated, unless the view
 * state is being restored. Scan results fill the text field and show the refresh button. Refresh,
 * or clearing the text while that button is shown, restarts the camera. Next adds the checked
 * entry to the list, and Done adds the current entry and finishes with the whole list.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.confirmation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.managers.PermissionManager.Permission;
import com.jaldavan.cnwmobile.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.jaldavan.cnwmobile.ui.BaseActivity;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.scanner.OnRootResultHandler;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.scanner.ScannerFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.Result;

import java.util.ArrayList;

public class RootConfirmationScannerFragment extends BaseFragment implements OnRootResultHandler, View.OnTouchListener, OnCheckPermissionCompletedListener  {
    private static final String ARG_TEXT_HINT = "text_hint";
    /**
     * Request code passed to the permission manager for the camera check.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 2;
    /**
     * Request code under which this fragment is set as the scanner's target fragment.
     */
    private static final int REQUEST_CODE = 1;

    private ScannerFragment _scannerFragment;
    private boolean _isSavedViewState;
    /**
     * Numbers accepted so far with Next; Done returns this list as the activity result.
     */
    private ArrayList<String> _scanningData = new ArrayList<>();
    private TextInputLayout _tilScanningNumberWrapper;
    /**
     * Hint for the number field, read from the launching intent. ConfirmationFragment passes its
     * title argument here.
     */
    private String _textHint;
    private ImageButton _ibRefresh;

    public static RootConfirmationScannerFragment newInstance() {
        return new RootConfirmationScannerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The intent extra is read before inflation so that onViewCreated can apply it as the
        // field's hint.
        _textHint = DetailActivity.getExtraDataFromIntent(String.class, this);

        return inflater.inflate(R.layout.fragment_root_confirmation_scanner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag comes from isSavedViewState on the bundle in onCreate; on API M and above,
        // loading is left to the permission callback instead.
        if (!_isSavedViewState && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadScannerFragment();
        }

        _tilScanningNumberWrapper = view.findViewById(R.id.tilScanningNumberWrapper);
        _tilScanningNumberWrapper.setHint(_textHint);

        _ibRefresh = view.findViewById(R.id.ibRefresh);
        Button btnDone = view.findViewById(R.id.btnDone);
        Button btnNext = view.findViewById(R.id.btnNext);

        _tilScanningNumberWrapper.setErrorEnabled(false);

        _tilScanningNumberWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                _tilScanningNumberWrapper.setErrorEnabled(false);
                // The refresh button being visible means a scan result is on display; emptying the
                // field in that state hides the button and restarts the camera.
                if (s.toString().isEmpty()) {
                    if (_ibRefresh.getVisibility() == View.VISIBLE) {
                        _ibRefresh.setVisibility(View.INVISIBLE);
                        _scannerFragment.startCamera();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        _ibRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _ibRefresh.setVisibility(View.INVISIBLE);
                _scannerFragment.startCamera();
                // The field is cleared after the button is hidden, so the text watcher sees the
                // button invisible and does not start the camera a second time.
                _tilScanningNumberWrapper.getEditText().setText("");
            }
        });

        _tilScanningNumberWrapper.getEditText().setOnTouchListener(this);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateScanningNumber(_tilScanningNumberWrapper)) {
                    _ibRefresh.setVisibility(View.INVISIBLE);
                    _scanningData.add(_tilScanningNumberWrapper.getEditText().getText().toString().trim());
                    // No scanner is loaded while the camera is refused; typed numbers still go in
                    if(_scannerFragment != null && _scannerFragment.isCameraStop()) {
                        _scannerFragment.startCamera();
                    }
                    _tilScanningNumberWrapper.getEditText().setText("");
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result;
                // With nothing collected yet, the current entry must pass validation before the
                // single-item list is returned.
                if (_scanningData.size() == 0) {
                    if (validateScanningNumber(_tilScanningNumberWrapper)) {
                        result = _tilScanningNumberWrapper.getEditText().getText().toString().trim();
                        _scanningData.add(result);
                        _tilScanningNumberWrapper.setErrorEnabled(false);
                        Intent intent = new Intent();
                        intent.putExtra("SCANNER_SCANNING_DATA", _scanningData);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
                else {
                    // Once numbers exist, a blank field is skipped. For example, with ["111"]
                    // collected, "222" in the field returns ["111","222"] and an empty field
                    // returns ["111"].
                    result = _tilScanningNumberWrapper.getEditText().getText().toString().trim();
                    if (!result.isEmpty()) {
                        _scanningData.add(result);
                    }

                    _tilScanningNumberWrapper.setErrorEnabled(false);
                    Intent intent = new Intent();
                    intent.putExtra("SCANNER_SCANNING_DATA", _scanningData);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BaseActivity) getActivity()).getPermissionManager().checkPermissions(
                new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _tilScanningNumberWrapper.setErrorEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            float x = event.getX();
            // index 2 is the right compound drawable
            int rightEdgeFullDrawableX = v.getWidth() - ((EditText)v).getCompoundDrawables()[2].getBounds().width();
            if(x >= rightEdgeFullDrawableX)
            {
                // A tap on the field's right icon clears it, which goes through the text watcher
                // like any other clear.
                _tilScanningNumberWrapper.getEditText().setText("");
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRootHandleResult(Result rawResult) {
        // The result text is shown for the user to confirm; it is only added to the list by Next
        // or Done.
        _tilScanningNumberWrapper.getEditText().setText(rawResult.getText());
        _ibRefresh.setVisibility(View.VISIBLE);
    }

    private void loadScannerFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        _scannerFragment = ScannerFragment.newInstance();
        // Makes this fragment the scanner's target under REQUEST_CODE so the scanner can reach it.
        _scannerFragment.setTargetFragment(this, REQUEST_CODE);
        // Using replace means a repeat load swaps out any scanner already in the container rather
        // than stacking another one.
        fragmentManager.beginTransaction()
                .replace(R.id.flScanner, _scannerFragment, "ScannerFragment")
                .commit();
    }

    private boolean validateScanningNumber(TextInputLayout tilScanningNumber) {
        boolean isValid = true;

        // Same rule as the airbill check: a trimmed entry that is not blank and contains only
        // digits.
        if (tilScanningNumber.getEditText().getText().toString().trim().isEmpty()) {
            tilScanningNumber.setError(getResources().getString(R.string.msg_blank));
            tilScanningNumber.setErrorEnabled(true);
            isValid = false;
        } else {
            if(!tilScanningNumber.getEditText().getText().toString().trim().matches("^[0-9]*$")) {
                tilScanningNumber.setError(getString(R.string.invalid_number_msg));
                tilScanningNumber.setErrorEnabled(true);
                isValid = false;
            }
        }

        if (isValid) {
            tilScanningNumber.setErrorEnabled(false);
        }

        return isValid;
    }

    private void showAppSettingsAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_settings);
        builder.setMessage(R.string.camera_permission_text);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page in system settings, where the camera
                // permission can be granted.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onCheckPermissionCompleted(Permission permissions) {
        if (permissions.getPermCamera()) {
            // Loading is posted to the Handler rather than committed inside the permission
            // callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadScannerFragment();
                }
            });
        }
    }

    @Override
    public void onPermissionSettings(Permission permissions) {
        // Used when the permission cannot be asked for in-app, so the user is offered the settings
        // page.
        showAppSettingsAlert();
    }
}
