/*
 * Shows one shipment of a pickup job and lets the user edit its length, width, height and weight.
 * The job detail arrives through the hosting activity's intent and holds the pickup and the
 * selected shipment. Cancel and back both write the edited values into the selected shipment. They
 * return it as JSON under PICKUP_JOB_DETAIL_DATA and close the screen. Scan opens the scanner
 * activity with request code 2. A scanned tracking number is then forwarded to this activity's
 * caller, and the screen closes.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.pickup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.PickupData;
import com.jaldavan.cnwmobile.datamodel.PickupJobDetailData;
import com.jaldavan.cnwmobile.datamodel.ShipmentToPickupData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.DetailScanActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.interfaces.OnBackPressedListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

/**
 * Receives activity results and back presses through the two listener interfaces it implements.
 */
public class PickupJobDetailFragment extends BaseFragment implements OnActivityResultListener, OnBackPressedListener {
    private TextInputLayout _tilPickupFromWrapper;
    private TextInputLayout _tilDeliverToWrapper;
    private TextInputLayout _tilPiecesWrapper;
    private TextInputLayout _tilWeightWrapper;
    private TextInputLayout _tilTrackingNumberWrapper;
    private TextInputLayout _tilContentsWrapper;
    private TextInputLayout _tilReferenceWrapper;
    private TextInputLayout _tilShipmentSummaryWrapper;
    private TextInputLayout _tilShipmentInfoWrapper;
    private TextInputLayout _tilLengthWrapper;
    private TextInputLayout _tilWidthWrapper;
    private TextInputLayout _tilHeightWrapper;

    private TextView _tvWeightUOM;

    private boolean _isSavedViewState;
    /**
     * Read from the intent in onViewCreated; _selectedData and _pickupData are the two parts of it
     * used by the form.
     */
    private PickupJobDetailData _data;
    /**
     * Edited in place by onBackPressed and returned to the caller as JSON.
     */
    private ShipmentToPickupData _selectedData;
    private PickupData _pickupData;

    // region Static Methods
    public static PickupJobDetailFragment newInstance() {
        return new PickupJobDetailFragment();
    }
    // endregion

    // region LifeCycle Methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_pickup_job_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The intent data must carry a non-null SelectedData and PickupData, since
        // loadControlValue dereferences both.
        _data = DetailActivity.getExtraDataFromIntent(PickupJobDetailData.class, this);

        _selectedData = _data.SelectedData;
        _pickupData = _data.PickupData;

        // Bind the controls.
        _tilTrackingNumberWrapper = view.findViewById(R.id.tilScannerNumberWrapper);
        _tilShipmentSummaryWrapper = view.findViewById(R.id.tilShipmentSummaryWrapper);
        _tilShipmentInfoWrapper = view.findViewById(R.id.tilShipmentInfoWrapper);

        _tilPickupFromWrapper = view.findViewById(R.id.tilPickupFromWrapper);
        _tilDeliverToWrapper = view.findViewById(R.id.tilDeliverToWrapper);
        _tilContentsWrapper = view.findViewById(R.id.tilContentsWrapper);
        _tilReferenceWrapper = view.findViewById(R.id.tilReferenceWrapper);
        _tilLengthWrapper = view.findViewById(R.id.tilLengthWrapper);
        _tilWidthWrapper = view.findViewById(R.id.tilWidthWrapper);
        _tilHeightWrapper = view.findViewById(R.id.tilHeightWrapper);
        _tilWeightWrapper = view.findViewById(R.id.tilWeightWrapper);
        _tilPiecesWrapper = view.findViewById(R.id.tilPiecesWrapper);
        _tvWeightUOM = view.findViewById(R.id.tvWeightUOM);

        Button cancelButton = view.findViewById(R.id.btnCancel);
        Button scanButton = view.findViewById(R.id.btnScan);

        // Runs after every wrapper is bound, because it writes to each of them.
        loadControlValue();

        errorEnabled(false);

        // Regions Events
        // Add Buttons Click Event
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel takes the same path as back, so edited dimensions and weight are returned
                // in both cases.
                onBackPressed();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRootScannerFragment();
            }
        });
        // End Regions Events
    }

    /**
     * Launches the scanner with the pickup data, a title from the string resources, the tag
     * "RootScannerFragment" and request code 2. onActivityResult matches that code.
     */
    private void loadRootScannerFragment() {
        DetailScanActivity.startActivityForResult(getActivity(), RootPickupScannerFragment.class,
                getResources().getString(R.string.scanner_title), "RootScannerFragment",
                _pickupData, 2 );
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // A fragment destroyed before its view was made has no wrappers to reset.
        if (_tilPickupFromWrapper != null)
            errorEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Results with any other request code are ignored, and this screen stays open.
        if (requestCode == 2) {
            Intent returnIntent = new Intent();
            // Passes the scanned value on under the same key, so a scan finishes both the scanner
            // and this detail screen in one step. If the extra is missing, getStringExtra yields
            // null and null is forwarded.
            returnIntent.putExtra("SCANNER_TRACKING_NUMBER", data.getStringExtra("SCANNER_TRACKING_NUMBER"));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Only length, width, height and weight are read back from the form; the other shipment
        // fields keep their loaded values. A field left as the " " placeholder trims to empty and
        // becomes null, and "25" becomes 25. Integer.parseInt throws NumberFormatException for an
        // entry such as "2.5".
        String strTemp = _tilLengthWrapper.getEditText().getText().toString().trim();
        if (strTemp != null && !strTemp.isEmpty())
            _selectedData.Length = Integer.parseInt(strTemp);
        else
            _selectedData.Length = null;

        strTemp = _tilWidthWrapper.getEditText().getText().toString().trim();
        if (strTemp != null && !strTemp.isEmpty())
            _selectedData.Width = Integer.parseInt(strTemp);
        else
            _selectedData.Width = null;

        strTemp = _tilHeightWrapper.getEditText().getText().toString().trim();
        if (strTemp != null && !strTemp.isEmpty())
            _selectedData.Height = Integer.parseInt(strTemp);
        else
            _selectedData.Height = null;

        // Weight is parsed as a float, so "1.5" becomes 1.5f, while the three dimensions accept
        // whole numbers only.
        strTemp = _tilWeightWrapper.getEditText().getText().toString().trim();
        if (strTemp != null && !strTemp.isEmpty())
            _selectedData.Weight = Float.parseFloat(strTemp);
        else
            _selectedData.Weight = null;

        if (_selectedData != null)
        {
            Intent returnIntent = new Intent();
            // Gson serializes the whole selected shipment, including the fields this screen does
            // not edit.
            String data = new Gson().toJson(_selectedData);
            returnIntent.putExtra("PICKUP_JOB_DETAIL_DATA", data);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }

        // Finishes whether or not a result was set.
        getActivity().finish();
    }

    /**
     * PickupFrom comes from the pickup; every other field comes from the selected shipment. A null
     * or empty value shows a single space, which onBackPressed reads back as null.
     */
    private void loadControlValue()
    {
        if (_pickupData.PickupFrom != null && !_pickupData.PickupFrom.isEmpty())
            _tilPickupFromWrapper.getEditText().setText(_pickupData.PickupFrom);
        else
            _tilPickupFromWrapper.getEditText().setText(" ");

        if (_selectedData.DeliverTo != null && !_selectedData.DeliverTo.isEmpty())
            _tilDeliverToWrapper.getEditText().setText(_selectedData.DeliverTo);
        else
            _tilDeliverToWrapper.getEditText().setText(" ");

        if (_selectedData.Pieces != null && !_selectedData.Pieces.toString().isEmpty())
            _tilPiecesWrapper.getEditText().setText(_selectedData.Pieces.toString());
        else
            _tilPiecesWrapper.getEditText().setText(" ");

        if (_selectedData.Weight != null && !_selectedData.Weight.toString().isEmpty())
            _tilWeightWrapper.getEditText().setText(_selectedData.Weight.toString());
        else
            _tilWeightWrapper.getEditText().setText(" ");

        // The unit label changes only for a non-empty unit and otherwise keeps its current text.
        if (_selectedData.WeightUOM != null && !_selectedData.WeightUOM.isEmpty())
            _tvWeightUOM.setText(_selectedData.WeightUOM);

        if (_selectedData.OrderNumber != null && !_selectedData.OrderNumber.isEmpty())
            _tilTrackingNumberWrapper.getEditText().setText(_selectedData.OrderNumber);
        else
            _tilTrackingNumberWrapper.getEditText().setText(" ");

        if (_selectedData.Contents != null && !_selectedData.Contents.isEmpty())
            _tilContentsWrapper.getEditText().setText(_selectedData.Contents);
        else
            _tilContentsWrapper.getEditText().setText(" ");

        if (_selectedData.Reference != null && !_selectedData.Reference.isEmpty())
            _tilReferenceWrapper.getEditText().setText(_selectedData.Reference);
        else
            _tilReferenceWrapper.getEditText().setText(" ");

        if (_selectedData.ShipmentSummary != null && !_selectedData.ShipmentSummary.isEmpty())
            _tilShipmentSummaryWrapper.getEditText().setText(_selectedData.ShipmentSummary);
        else
            _tilShipmentSummaryWrapper.getEditText().setText(" ");

        if (_selectedData.ShipmentInfo != null && !_selectedData.ShipmentInfo.isEmpty())
            _tilShipmentInfoWrapper.getEditText().setText(_selectedData.ShipmentInfo);
        else
            _tilShipmentInfoWrapper.getEditText().setText(" ");

        // Whole numbers round-trip through the form, for example Length 30 shows "30" and is
        // parsed back to 30. A weight of 2.0f shows "2.0" and parses back to 2.0f.
        if (_selectedData.Length != null && !_selectedData.Length.toString().isEmpty())
            _tilLengthWrapper.getEditText().setText(_selectedData.Length.toString());
        else
            _tilLengthWrapper.getEditText().setText(" ");

        if (_selectedData.Width != null && !_selectedData.Width.toString().isEmpty())
            _tilWidthWrapper.getEditText().setText(_selectedData.Width.toString());
        else
            _tilWidthWrapper.getEditText().setText(" ");

        if (_selectedData.Height != null && !_selectedData.Height.toString().isEmpty())
            _tilHeightWrapper.getEditText().setText(_selectedData.Height.toString());
        else
            _tilHeightWrapper.getEditText().setText(" ");
    }

    /**
     * Switches the error area of all twelve wrappers together; each must already be bound by
     * onViewCreated.
     */
    private void errorEnabled(boolean isEnabled)
    {
        _tilPickupFromWrapper.setErrorEnabled(isEnabled);
        _tilDeliverToWrapper.setErrorEnabled(isEnabled);
        _tilPiecesWrapper.setErrorEnabled(isEnabled);
        _tilWeightWrapper.setErrorEnabled(isEnabled);
        _tilTrackingNumberWrapper.setErrorEnabled(isEnabled);
        _tilContentsWrapper.setErrorEnabled(isEnabled);
        _tilReferenceWrapper.setErrorEnabled(isEnabled);
        _tilShipmentSummaryWrapper.setErrorEnabled(isEnabled);
        _tilShipmentInfoWrapper.setErrorEnabled(isEnabled);
        _tilLengthWrapper.setErrorEnabled(isEnabled);
        _tilWidthWrapper.setErrorEnabled(isEnabled);
        _tilHeightWrapper.setErrorEnabled(isEnabled);
    }
    // endregion
}
