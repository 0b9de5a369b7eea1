/*
 * Shows one out-for-delivery task and lets the driver confirm it with a comment and the current
 * location. The task's EntityGUID is read from the hosting activity's intent in onCreateView, and
 * onViewCreated uses it to fetch the full record. A successful fetch fills the read-only fields
 * and stores the record in _data. Done has no effect until then. Pressing Done checks
 * connectivity, asks LocationManager for a location, and posts the comment and coordinates. A
 * successful post closes the activity.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.outfordelivery;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.OutForDeliveryData;
import com.jaldavan.cnwmobile.datamodel.OutForDeliveryPostData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class OutForDeliveryFragment extends BaseFragment {
    //region Data Members
    private TextInputLayout _tilShipmentNumberWrapper;
    private TextInputLayout _tilDeliveryAddressWrapper;
    private TextInputLayout _tilDspDeliveryDateTimeWrapper;
    private TextInputLayout _tilCommentWrapper;
    private TextInputLayout _tilWeightWrapper;
    private TextInputLayout _tilPiecesWrapper;
    private TextView _tvWeightUOM;
    private boolean _isSavedViewState;
    private OutForDeliveryData _data;
    /**
     * Taken from the intent in onCreateView, before onViewCreated calls loadDataAsync, which needs
     * its EntityGUID.
     */
    private TaskListItemData _taskData;
    //endregion

    // region Static Methods
    public static OutForDeliveryFragment newInstance() {
        return new OutForDeliveryFragment();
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
        // onCreateView runs before onViewCreated, so _taskData is set by the time loadDataAsync
        // reads it.
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);

        return inflater.inflate(R.layout.fragment_out_for_delivery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind the controls.
        _tilShipmentNumberWrapper = view.findViewById(R.id.tilShipmentNumberWrapper);
        _tilDeliveryAddressWrapper = view.findViewById(R.id.tilDeliveryAddressWrapper);
        _tilDspDeliveryDateTimeWrapper = view.findViewById(R.id.tilDspDeliveryDateTimeWrapper);
        _tilCommentWrapper = view.findViewById(R.id.tilCommentWrapper);

        _tilWeightWrapper = view.findViewById(R.id.tilWeightWrapper);
        _tilPiecesWrapper = view.findViewById(R.id.tilPiecesWrapper);
        _tvWeightUOM = view.findViewById(R.id.tvWeightUOM);

        // Set the default value of controls.
        loadControlValue(new OutForDeliveryData());

        Button btnDone = view.findViewById(R.id.btnDone);

        // Regions Events
        // Add Buttons Click Event
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // _data stays null until loadDataAsync succeeds, so a tap before the record
                // arrives, or after a failed load, does nothing.
                if (_data != null)
                {
                    updateDataAsync();
                }

            }
        });
        // End Regions Events

        errorEnabled(false);

        // The true is passed to TaskManager as showProgress for this first load.
        loadDataAsync(true);

    }

    // region Private Methods
    private void loadDataAsync(boolean showProgress)
    {
        TaskManager.SelectOutForDelivery(getContext(), _taskData.EntityGUID, new Callback<OutForDeliveryData>() {
            @Override
            public void call( OutForDeliveryData result) {
                // The answer may come after the screen was left.
                if (getActivity() == null) return;
                if (result.IsSuccessful) {
                    // Keeps the record because the later post takes its EntityGUID from _data, not
                    // from _taskData.
                    _data = result;

                    loadControlValue (result);

                } else {
                    // A failed result with a null or empty message changes nothing on screen, and
                    // _data stays null.
                    if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty())
                        Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void callError(VolleyError error)
            {
                if (getActivity() == null) return;
                // A transport error during the load closes the whole screen, because there is
                // nothing to confirm without the record.
                getActivity().finish();
            }
        }, showProgress);
    }

    private void updateDataAsync()
    {
        // Connectivity is checked before the location lookup, so offline taps never start one.
        if (!isInternetOnline())
        {
            UIUtils.showErrorDialog(getContext(), getContext().getString(R.string.internet_connection_required_msg));
        }
        else
        {
            LocationManager.runWithLocation(this, new OnLocationListener() {
                @Override
                public void onLocation( Location l, OnLocationListener.CallReason reason ) {
                    // The call reason is ignored, so the post is sent whatever reason the listener
                    // gives; a null location is posted as no location data.
                    updateOutForDeliveryInternal(l);
                }
            }, true);

        }
    }

    /**
     * Builds the post from the logged-in user, the loaded record and the trimmed comment, then
     * sends it. It must run after _data is set, which the Done handler guarantees.
     */
    private void updateOutForDeliveryInternal(Location location) {
        OutForDeliveryPostData postData = new OutForDeliveryPostData();
        postData.UserGUID = LoginManager.getUserData_GUID();
        postData.EntityGUID = _data.EntityGUID;
        postData.Comment = _tilCommentWrapper.getEditText().getText().toString().trim();
        // Joins the coordinates with a comma and no space, for example latitude 12.5 and longitude
        // -3.25 give "12.5,-3.25".
        postData.LocationData = (location != null) ?
                (location.getLatitude() + "," + location.getLongitude())
                : null;

        TaskManager.UpdateOutForDelivery(getContext(), postData, new Callback<EmptyData>() {
            @Override
            public void call( EmptyData result) {
                if (getActivity() == null) return;
                if (result.IsSuccessful) {
                    // Only a successful update closes the activity; a failed one leaves the form
                    // open so the driver can try again.
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    getActivity().finish();

                } else {
                    if (result.ErrorMessage != null && !result.ErrorMessage.isEmpty())
                        Toast.makeText(getActivity(), result.ErrorMessage, Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void callError(VolleyError error)
            {
                // RequestManager has already shown the error dialog; the screen stays open.
                System.out.println();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // A fragment destroyed before its view was made has no wrappers to reset.
        if (_tilShipmentNumberWrapper != null)
            errorEnabled(false);
    }

    /**
     * Turns the error area on or off for all six wrappers together. It dereferences every wrapper,
     * so it needs onViewCreated to have bound them.
     */
    private void errorEnabled(boolean isEnabled)
    {
        _tilShipmentNumberWrapper.setErrorEnabled(isEnabled);
        _tilDeliveryAddressWrapper.setErrorEnabled(isEnabled);
        _tilDspDeliveryDateTimeWrapper.setErrorEnabled(isEnabled);
        _tilCommentWrapper.setErrorEnabled(isEnabled);
        _tilPiecesWrapper.setErrorEnabled(isEnabled);
        _tilWeightWrapper.setErrorEnabled(isEnabled);
    }


    /**
     * A null or empty value is written as a single space rather than left blank. The unit label is
     * the exception: it is left as it was, keeping the layout's or the previous text. For example,
     * Pieces 3 shows "3" and a null Pieces shows " ".
     */
    private void loadControlValue(OutForDeliveryData data)
    {
        if (data.ShipmentNumber != null)
            _tilShipmentNumberWrapper.getEditText().setText(data.ShipmentNumber.toString());
        else
            _tilShipmentNumberWrapper.getEditText().setText(" ");

        if (data.DeliveryAddress != null && !data.DeliveryAddress.isEmpty())
            _tilDeliveryAddressWrapper.getEditText().setText(data.DeliveryAddress);
        else
            _tilDeliveryAddressWrapper.getEditText().setText(" ");

        if (data.DspDeliveryDateTime != null && !data.DspDeliveryDateTime.isEmpty())
            _tilDspDeliveryDateTimeWrapper.getEditText().setText(data.DspDeliveryDateTime);
        else
            _tilDspDeliveryDateTimeWrapper.getEditText().setText(" ");

        if (data.Pieces != null && !data.Pieces.toString().isEmpty())
            _tilPiecesWrapper.getEditText().setText(data.Pieces.toString());
        else
            _tilPiecesWrapper.getEditText().setText(" ");

        if (data.Weight != null && !data.Weight.toString().isEmpty())
            _tilWeightWrapper.getEditText().setText(data.Weight.toString());
        else
            _tilWeightWrapper.getEditText().setText(" ");

        // Only a non-empty unit replaces the label's text.
        if (data.WeightUOM != null && !data.WeightUOM.isEmpty())
            _tvWeightUOM.setText(data.WeightUOM);
    }

}
