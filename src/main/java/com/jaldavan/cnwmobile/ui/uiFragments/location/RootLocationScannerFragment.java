/*
 * Scanner screen that hosts a ScannerFragment for camera scans next to a text field for manual
 * entry, and returns the chosen number to its caller. Camera permission is checked on each
 * onStart; when it is granted the ScannerFragment is loaded into flScanner from a posted Runnable,
 * and below API M it is also loaded in onViewCreated when no saved state exists. A decoded scan
 * arrives in onRootHandleResult, fills the field and shows the refresh button; pressing refresh,
 * or emptying the field while refresh shows, restarts the camera. Done validates the text and
 * finishes with RESULT_OK and a "SCANNER_SCANNING_NUMBER" extra, which LocationFragment reads.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.location;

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

public class RootLocationScannerFragment extends BaseFragment implements OnRootResultHandler, View.OnTouchListener, OnCheckPermissionCompletedListener {

    /**
     * Both constants equal 1 but are used separately: one as the permission request code, the
     * other as the target-fragment request code.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    private static final int REQUEST_CODE = 1;

    // Index of the right-hand drawable in EditText.getCompoundDrawables()
    private static final int RIGHT_DRAWABLE = 2;

    /**
     * Stays null until loadScannerFragment runs; its startCamera calls only happen while the
     * refresh button is visible, which onRootHandleResult sets after a scan.
     */
    private ScannerFragment _scannerFragment;
    /**
     * Taken from the saved bundle in onCreate and read once in onViewCreated to decide whether the
     * scanner is loaded there.
     */
    private boolean _isSavedViewState;
    private TextInputLayout _tilScanningNumberWrapper;
    private String _textHint;
    private ImageButton _ibRefresh;

    public RootLocationScannerFragment() {
        // Required empty public constructor
    }

    public static RootLocationScannerFragment newInstance() {
        return new RootLocationScannerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hint comes from the launching intent's extra data and must be read before
        // onViewCreated applies it.
        _textHint = DetailActivity.getExtraDataFromIntent(String.class, this);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_root_location_scanner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runtime permissions start at API M, so older devices load the scanner directly; on M and
        // later loading waits for onCheckPermissionCompleted.
        if (!_isSavedViewState && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadScannerFragment();
        }

        // setting edit text box input hint
        _tilScanningNumberWrapper = view.findViewById(R.id.tilScanningNumberWrapper);
        _tilScanningNumberWrapper.setHint(_textHint);

        _ibRefresh = view.findViewById(R.id.ibRefresh);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnDone = view.findViewById(R.id.btnDone);
        _tilScanningNumberWrapper.setErrorEnabled(false);

        _tilScanningNumberWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error. Emptying the field after a scan hides refresh and
                // resumes the camera, so clearing a scanned value returns to scanning.
                _tilScanningNumberWrapper.setErrorEnabled(false);
                String inputText = s.toString();
                if (inputText.isEmpty()) {
                    if (_ibRefresh.getVisibility() == View.VISIBLE) {
                        _ibRefresh.setVisibility(View.INVISIBLE);
                        _scannerFragment.startCamera();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        _ibRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh is hidden before the text is cleared, so the watcher finds it invisible
                // and does not call startCamera a second time.
                _ibRefresh.setVisibility(View.INVISIBLE);
                _scannerFragment.startCamera();
                _tilScanningNumberWrapper.getEditText().setText("");
            }
        });

        _tilScanningNumberWrapper.getEditText().setOnTouchListener(this);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is what gets returned, so surrounding spaces never reach the
                // caller.
                String scanningNumber = _tilScanningNumberWrapper.getEditText().getText().toString().trim();
                if (validateScanningNumber(_tilScanningNumberWrapper)) {
                    _tilScanningNumberWrapper.setErrorEnabled(false);
                    Intent intent = new Intent();
                    intent.putExtra("SCANNER_SCANNING_NUMBER", scanningNumber);
                    // The result is set before finish so the caller receives it with the scanned
                    // number.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        _tilScanningNumberWrapper.setErrorEnabled(false);
    }

    @Override
    public void onStart() {
        // The check repeats on every start, including after returning from the settings screen,
        // and its outcome arrives in onCheckPermissionCompleted or onPermissionSettings.
        super.onStart();

        ((BaseActivity) getActivity()).getPermissionManager().checkPermissions(
                new String[]{"android.permission.CAMERA"},
                PERMISSION_REQUEST_CAMERA,
                this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Same right-icon hit test as the caller's fields; clearing the text here also
            // triggers the watcher's camera restart when refresh shows.
            if (event.getX() >= (v.getWidth() - ((EditText) v).getCompoundDrawables()[RIGHT_DRAWABLE].getBounds().width())) {
                _tilScanningNumberWrapper.getEditText().setText("");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRootHandleResult(Result result) {
        // Setting non-empty text fires the watcher without restarting the camera; showing refresh
        // lets the user discard this scan.
        _tilScanningNumberWrapper.getEditText().setText(result.getText());
        _ibRefresh.setVisibility(View.VISIBLE);
    }

    private void loadScannerFragment()
    {
        // replace swaps out any earlier scanner in flScanner, and making this fragment the target
        // gives ScannerFragment a reference back to it.
        final FragmentManager fm = getFragmentManager();
        _scannerFragment = ScannerFragment.newInstance();
        _scannerFragment.setTargetFragment(this, REQUEST_CODE);
        fm.beginTransaction()
                .replace(R.id.flScanner, _scannerFragment, "ScannerFragment")
                .commit();
    }

    /**
     * Same rules as the airbill check: non-empty and digits only after trimming, with a specific
     * message for each failure.
     */
    private boolean validateScanningNumber(TextInputLayout tilScanningNumberWrapper) {
        boolean isValid = true;
        if (tilScanningNumberWrapper.getEditText().getText().toString().trim().isEmpty()) {
            tilScanningNumberWrapper.setError(getResources().getString(R.string.msg_blank));
            tilScanningNumberWrapper.setErrorEnabled(true);
            isValid = false;
        } else if (!tilScanningNumberWrapper.getEditText().getText().toString().trim().matches("^[0-9]*$")) {
            tilScanningNumberWrapper.setError(getString(R.string.invalid_number_msg));
            tilScanningNumberWrapper.setErrorEnabled(true);
            isValid = false;
        }
        if (isValid) {
            tilScanningNumberWrapper.setErrorEnabled(false);
        }
        return isValid;
    }

    /**
     * Offers to open this app's system details page, where the camera permission can be changed;
     * "no" just closes the dialog.
     */
    private void showAppSettingsAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_settings);
        builder.setMessage(R.string.camera_permission_text);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI carrying this app's package name picks the details page for this
                // app rather than another.
                final Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onCheckPermissionCompleted(Permission permission) {
        if (permission.getPermCamera()) {
            // Posting runs the fragment transaction after the permission callback has returned
            // rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadScannerFragment();
                }
            });
        }
    }

    @Override
    public void onPermissionSettings(Permission permission) {
        showAppSettingsAlert();
    }
}
