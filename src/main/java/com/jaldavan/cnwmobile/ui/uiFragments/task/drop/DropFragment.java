/*
 * Runs a screen for confirming a drop for one task. It loads the drop record from the server
 * through TaskManager, shows the waybill number, the summary and up to fifteen bag-weight rows
 * with their unit, and lets the user type or scan a waybill number. The waybill number is checked
 * as digits only. On submit, the fragment posts the waybill, the comment, the bag data from the
 * loaded record and the current location. _taskData is read in onCreateView and _data is filled by
 * the load, and submit needs both. All view fields are bound in onViewCreated before any method
 * that touches them runs.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.drop;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.DropData;
import com.jaldavan.cnwmobile.datamodel.DropPostData;
import com.jaldavan.cnwmobile.datamodel.EmptyData;
import com.jaldavan.cnwmobile.datamodel.TaskListItemData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.LocationManager.LocationManager;
import com.jaldavan.cnwmobile.managers.LocationManager.OnLocationListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.interfaces.OnActivityResultListener;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.jaldavan.cnwmobile.ui.uiFragments.location.RootLocationScannerFragment;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Fragment that fills a drop-confirmation form from a server record and posts it back. It also
 * handles the tap on the waybill field's right-hand icon, which opens a scanner, and receives the
 * scanned number in onActivityResult.
 */
public class DropFragment extends BaseFragment implements OnActivityResultListener, View.OnTouchListener {
    /**
     * Holds the record from the last successful load. It stays null until a load succeeds, and the
     * submit button does nothing while it is null. The bag GUIDs, weights and unit that get posted
     * are copied from here.
     */
    private DropData _data;
    /**
     * Task passed in through the hosting activity's intent; its EntityGUID selects which drop
     * record loadDataAsync requests.
     */
    private TaskListItemData _taskData;
    /**
     * Input wrappers. The BagN wrappers map one to one onto the BagN_GUID and BagN_Weight fields
     * of DropData, for N from 1 to 15.
     */
    private TextInputLayout _tilCommentWrapper, _tilWaybillNumberWrapper, _tilSummaryWrapper,
                            _tilBag1WeightWrapper, _tilBag2WeightWrapper, _tilBag3WeightWrapper, _tilBag4WeightWrapper,
                            _tilBag5WeightWrapper, _tilBag6WeightWrapper, _tilBag7WeightWrapper, _tilBag8WeightWrapper,
                            _tilBag9WeightWrapper, _tilBag10WeightWrapper, _tilBag11WeightWrapper, _tilBag12WeightWrapper,
                            _tilBag13WeightWrapper, _tilBag14WeightWrapper, _tilBag15WeightWrapper;

    /**
     * Row containers for the fifteen bags; loadControlValue shows a row only when that bag has a
     * non-empty GUID and hides it with GONE otherwise.
     */
    private RelativeLayout _rlBag1Weight, _rlBag2Weight, _rlBag3Weight, _rlBag4Weight, _rlBag5Weight,
                                    _rlBag6Weight, _rlBag7Weight, _rlBag8Weight, _rlBag9Weight, _rlBag10Weight,
                                    _rlBag11Weight, _rlBag12Weight, _rlBag13Weight, _rlBag14Weight, _rlBag15Weight;

    /**
     * Unit labels next to each bag weight; they are set only when the record carries a non-empty
     * WeightUOM, so otherwise they keep their previous text.
     */
    private TextView _tvBag1WeightUOM, _tvBag2WeightUOM, _tvBag3WeightUOM, _tvBag4WeightUOM, _tvBag5WeightUOM,
                    _tvBag6WeightUOM, _tvBag7WeightUOM, _tvBag8WeightUOM, _tvBag9WeightUOM, _tvBag10WeightUOM,
                    _tvBag11WeightUOM, _tvBag12WeightUOM, _tvBag13WeightUOM, _tvBag14WeightUOM, _tvBag15WeightUOM;

    private boolean _isSavedViewState;

    public static DropFragment newInstance() {
        return new DropFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than later so that _taskData is already set when onViewCreated calls
        // loadDataAsync, which reads _taskData.EntityGUID.
        _taskData = DetailActivity.getExtraDataFromIntent(TaskListItemData.class, this);
        return inflater.inflate(R.layout.fragment_drop, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilCommentWrapper = view.findViewById(R.id.tilCommentWrapper);
        _tilWaybillNumberWrapper = view.findViewById(R.id.tilWaybillNumberWrapper);
        _tilSummaryWrapper = view.findViewById(R.id.tilSummaryWrapper);

        _tilBag1WeightWrapper = view.findViewById(R.id.tilBag1WeightWrapper);
        _tilBag2WeightWrapper = view.findViewById(R.id.tilBag2WeightWrapper);
        _tilBag3WeightWrapper = view.findViewById(R.id.tilBag3WeightWrapper);
        _tilBag4WeightWrapper = view.findViewById(R.id.tilBag4WeightWrapper);
        _tilBag5WeightWrapper = view.findViewById(R.id.tilBag5WeightWrapper);
        _tilBag6WeightWrapper = view.findViewById(R.id.tilBag6WeightWrapper);
        _tilBag7WeightWrapper = view.findViewById(R.id.tilBag7WeightWrapper);
        _tilBag8WeightWrapper = view.findViewById(R.id.tilBag8WeightWrapper);
        _tilBag9WeightWrapper = view.findViewById(R.id.tilBag9WeightWrapper);
        _tilBag10WeightWrapper = view.findViewById(R.id.tilBag10WeightWrapper);
        _tilBag11WeightWrapper = view.findViewById(R.id.tilBag11WeightWrapper);
        _tilBag12WeightWrapper = view.findViewById(R.id.tilBag12WeightWrapper);
        _tilBag13WeightWrapper = view.findViewById(R.id.tilBag13WeightWrapper);
        _tilBag14WeightWrapper = view.findViewById(R.id.tilBag14WeightWrapper);
        _tilBag15WeightWrapper = view.findViewById(R.id.tilBag15WeightWrapper);

        _rlBag1Weight = view.findViewById(R.id.rlBag1Weight);
        _rlBag2Weight = view.findViewById(R.id.rlBag2Weight);
        _rlBag3Weight = view.findViewById(R.id.rlBag3Weight);
        _rlBag4Weight = view.findViewById(R.id.rlBag4Weight);
        _rlBag5Weight = view.findViewById(R.id.rlBag5Weight);
        _rlBag6Weight = view.findViewById(R.id.rlBag6Weight);
        _rlBag7Weight = view.findViewById(R.id.rlBag7Weight);
        _rlBag8Weight = view.findViewById(R.id.rlBag8Weight);
        _rlBag9Weight = view.findViewById(R.id.rlBag9Weight);
        _rlBag10Weight = view.findViewById(R.id.rlBag10Weight);
        _rlBag11Weight = view.findViewById(R.id.rlBag11Weight);
        _rlBag12Weight = view.findViewById(R.id.rlBag12Weight);
        _rlBag13Weight = view.findViewById(R.id.rlBag13Weight);
        _rlBag14Weight = view.findViewById(R.id.rlBag14Weight);
        _rlBag15Weight = view.findViewById(R.id.rlBag15Weight);

        _tvBag1WeightUOM = view.findViewById(R.id.tvBag1WeightUOM);
        _tvBag2WeightUOM = view.findViewById(R.id.tvBag2WeightUOM);
        _tvBag3WeightUOM = view.findViewById(R.id.tvBag3WeightUOM);
        _tvBag4WeightUOM = view.findViewById(R.id.tvBag4WeightUOM);
        _tvBag5WeightUOM = view.findViewById(R.id.tvBag5WeightUOM);
        _tvBag6WeightUOM = view.findViewById(R.id.tvBag6WeightUOM);
        _tvBag7WeightUOM = view.findViewById(R.id.tvBag7WeightUOM);
        _tvBag8WeightUOM = view.findViewById(R.id.tvBag8WeightUOM);
        _tvBag9WeightUOM = view.findViewById(R.id.tvBag9WeightUOM);
        _tvBag10WeightUOM = view.findViewById(R.id.tvBag10WeightUOM);
        _tvBag11WeightUOM = view.findViewById(R.id.tvBag11WeightUOM);
        _tvBag12WeightUOM = view.findViewById(R.id.tvBag12WeightUOM);
        _tvBag13WeightUOM = view.findViewById(R.id.tvBag13WeightUOM);
        _tvBag14WeightUOM = view.findViewById(R.id.tvBag14WeightUOM);
        _tvBag15WeightUOM = view.findViewById(R.id.tvBag15WeightUOM);

        // Lets onTouch detect taps on the waybill field's right-hand drawable, which open the
        // scanner.
        _tilWaybillNumberWrapper.getEditText().setOnTouchListener(this);

        // Starts with error display switched off on every wrapper; validateWaybill later turns it
        // on for the waybill field only.
        errorEnabled(false);

        // Fills the controls from a fresh DropData before the server answers. Any bag row whose
        // GUID is null or empty in that object is hidden, and the summary gets its fallback text
        // until the real record arrives.
        loadControlValue(new DropData());

        Button btnSubmit = view.findViewById(R.id.btnDone);

        // Re-validates on every edit, including text set by code, so a scanned number or loaded
        // waybill is checked as soon as it lands in the field.
        _tilWaybillNumberWrapper.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateWaybill(_tilWaybillNumberWrapper);
            }
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        // Validating on focus loss also catches the case where the user leaves the field without
        // typing, which the text watcher would never see.
        _tilWaybillNumberWrapper.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    validateWaybill(_tilWaybillNumberWrapper);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows an error dialog and makes no request.
                if(isInternetOnline()) {
                    // Submit needs a loaded record, because getDropPostDataInternal reads _data,
                    // and a valid waybill. The validateWaybill call here also shows the error
                    // message when it fails.
                    if(_data != null && validateWaybill(_tilWaybillNumberWrapper)) {
                        updateDrop();
                    }
                } else {
                    UIUtils.showErrorDialog(getContext(),getContext().getString(R.string.internet_connection_required_msg));
                }
            }
        });

        // Requests the record with a progress indicator; the result arrives later through the
        // callback in loadDataAsync.
        loadDataAsync(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets error display on all wrappers; this relies on the view fields still referring to
        // the views bound in onViewCreated.
        errorEnabled(false);
    }

    /**
     * Asks the server for the drop record of the current task. On success it stores the record in
     * _data and refills the form. On a failed result it only shows the server's message, if there
     * is one, and _data keeps its earlier value. On a transport error it closes the hosting
     * activity.
     */
    private void loadDataAsync(boolean showProgress) {
        TaskManager.SelectConfirmDrop(getContext(), _taskData.EntityGUID, new Callback<DropData>() {
            @Override
            public void call(DropData dropData) {
                if(getActivity() == null) return;
                // Only a successful response replaces _data, so the submit check in onViewCreated
                // stays closed until the first success.
                if(dropData.IsSuccessful) {
                    _data = dropData;

                    loadControlValue(dropData);
                }else{
                    // A failed result with a null or empty message shows nothing, and the form
                    // keeps whatever it displayed before.
                    if(dropData.ErrorMessage!=null && !dropData.ErrorMessage.isEmpty()){
                        Toast.makeText(getActivity(), dropData.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void callError(VolleyError error) {
                if(getActivity() == null) return;
                // A network-level error ends the whole screen, since the form cannot be used
                // without the record.
                getActivity().finish();
            }
        }, showProgress);
    }

    /**
     * Posts the confirmation built by getDropPostData. On success it shows a long toast and closes
     * the activity. On a failed result it shows the server's message if one is present and leaves
     * the screen open, so the user can try again.
     */
    private void updateDrop() {
        TaskManager.UpdateConfirmDrop(getContext(), getDropPostData(), new Callback<EmptyData>() {
            @Override
            public void call(EmptyData emptyData) {
                if(getActivity() == null) return;
                // Closing the activity only here means the user sees the form again after any
                // rejected update.
                if(emptyData.IsSuccessful) {
                    Toast.makeText(getActivity(), R.string.successfully_updated_msg, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }else{
                    if(emptyData.ErrorMessage!=null && !emptyData.ErrorMessage.isEmpty()){
                        Toast.makeText(getActivity(), emptyData.ErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void callError(VolleyError error) {

            }
        });
    }

    /**
     * Builds the post body inside the location callback. The one-element array lets the anonymous
     * listener store its result where this method can read it. The method returns whatever the
     * listener has written into data[0] by the time runWithLocation returns.
     */
    private DropPostData getDropPostData() {
        // A final array is used because an anonymous class can only capture effectively final
        // locals, and an array slot can still be written.
        final DropPostData[] data = new DropPostData[1];
        LocationManager.runWithLocation(this, new OnLocationListener() {
            @Override
            public void onLocation(Location location, CallReason callReason) {
                data[0] = getDropPostDataInternal(location);
            }
        }, true);

        // Holds the value written by onLocation, if that callback has already run; otherwise it is
        // the array's initial null.
        return data[0];
    }

    /**
     * Builds the request from three sources: the logged-in user's GUID, the two text fields the
     * user can edit, and the loaded record. The bag weights come from _data, not from the bag edit
     * fields, so edits typed into those fields are not sent.
     */
    private DropPostData getDropPostDataInternal(Location location) {
        DropPostData dropData = new DropPostData();
        dropData.UserGUID = LoginManager.getUserData_GUID();
        dropData.EntityGUID = _data.EntityGUID;
        // Surrounding spaces are trimmed, matching the trimmed value that validateWaybill checked.
        dropData.WaybillNumber = _tilWaybillNumberWrapper.getEditText().getText().toString().trim();
        dropData.Comment = _tilCommentWrapper.getEditText().getText().toString().trim();

        // All fifteen bag GUID and weight pairs are copied as loaded, including empty ones for
        // bags whose rows were hidden.
        dropData.Bag1_GUID = _data.Bag1_GUID;
        dropData.Bag1_Weight = _data.Bag1_Weight;
        dropData.Bag2_GUID = _data.Bag2_GUID;
        dropData.Bag2_Weight = _data.Bag2_Weight;
        dropData.Bag3_GUID = _data.Bag3_GUID;
        dropData.Bag3_Weight = _data.Bag3_Weight;
        dropData.Bag4_GUID = _data.Bag4_GUID;
        dropData.Bag4_Weight = _data.Bag4_Weight;
        dropData.Bag5_GUID = _data.Bag5_GUID;
        dropData.Bag5_Weight = _data.Bag5_Weight;
        dropData.Bag6_GUID = _data.Bag6_GUID;
        dropData.Bag6_Weight = _data.Bag6_Weight;
        dropData.Bag7_GUID = _data.Bag7_GUID;
        dropData.Bag7_Weight = _data.Bag7_Weight;
        dropData.Bag8_GUID = _data.Bag8_GUID;
        dropData.Bag8_Weight = _data.Bag8_Weight;
        dropData.Bag9_GUID = _data.Bag9_GUID;
        dropData.Bag9_Weight = _data.Bag9_Weight;
        dropData.Bag10_GUID = _data.Bag10_GUID;
        dropData.Bag10_Weight = _data.Bag10_Weight;
        dropData.Bag11_GUID = _data.Bag11_GUID;
        dropData.Bag11_Weight = _data.Bag11_Weight;
        dropData.Bag12_GUID = _data.Bag12_GUID;
        dropData.Bag12_Weight = _data.Bag12_Weight;
        dropData.Bag13_GUID = _data.Bag13_GUID;
        dropData.Bag13_Weight = _data.Bag13_Weight;
        dropData.Bag14_GUID = _data.Bag14_GUID;
        dropData.Bag14_Weight = _data.Bag14_Weight;
        dropData.Bag15_GUID = _data.Bag15_GUID;
        dropData.Bag15_Weight = _data.Bag15_Weight;
        dropData.WeightUOM = _data.WeightUOM;
        // The location is sent as "latitude,longitude" in default double formatting. For example,
        // latitude 52.1 and longitude 4.3 give "52.1,4.3". No location gives null.
        dropData.LocationData = (location != null ? location.getLatitude() + "," + location.getLongitude() : null);

        return dropData;
    }

    /**
     * Copies a record into the controls. A null or empty waybill leaves the field's current text,
     * so user input survives a reload. The summary is always overwritten, and each bag row's
     * visibility, weight and unit follow that bag's GUID.
     */
    private void loadControlValue(DropData dropData) {

        // Skipping an empty waybill keeps what the user typed or scanned, and avoids firing the
        // text watcher with an empty value that would show the blank error.
        if(dropData.WaybillNumber!=null && !dropData.WaybillNumber.isEmpty()){
            _tilWaybillNumberWrapper.getEditText().setText(dropData.WaybillNumber);
        }
        if(dropData.DropSummary!=null && !dropData.DropSummary.isEmpty()){
            _tilSummaryWrapper.getEditText().setText(dropData.DropSummary);
        }else{
            // A single space replaces any earlier summary text when the record has none, so a
            // stale summary never remains visible.
            _tilSummaryWrapper.getEditText().setText(" ");
        }

        // A non-empty GUID is what marks a bag as present. For example, a record with Bag1_GUID
        // and Bag2_GUID set and the rest empty shows rows 1 and 2 and hides rows 3 to 15. The same
        // pattern repeats for every bag below.
        if(dropData.Bag1_GUID != null && !dropData.Bag1_GUID.isEmpty()) {
            _rlBag1Weight.setVisibility(View.VISIBLE);
            _tilBag1WeightWrapper.getEditText().setText(dropData.Bag1_Weight);
            // The unit label is left unchanged when the record has no WeightUOM, so an earlier
            // unit stays shown.
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag1WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag1Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag2_GUID != null && !dropData.Bag2_GUID.isEmpty()) {
            _rlBag2Weight.setVisibility(View.VISIBLE);
            _tilBag2WeightWrapper.getEditText().setText(dropData.Bag2_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag2WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag2Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag3_GUID != null && !dropData.Bag3_GUID.isEmpty()) {
            _rlBag3Weight.setVisibility(View.VISIBLE);
            _tilBag3WeightWrapper.getEditText().setText(dropData.Bag3_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag3WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag3Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag4_GUID != null && !dropData.Bag4_GUID.isEmpty()) {
            _rlBag4Weight.setVisibility(View.VISIBLE);
            _tilBag4WeightWrapper.getEditText().setText(dropData.Bag4_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag4WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag4Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag5_GUID != null && !dropData.Bag5_GUID.isEmpty()) {
            _rlBag5Weight.setVisibility(View.VISIBLE);
            _tilBag5WeightWrapper.getEditText().setText(dropData.Bag5_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag5WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag5Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag6_GUID != null && !dropData.Bag6_GUID.isEmpty()) {
            _rlBag6Weight.setVisibility(View.VISIBLE);
            _tilBag6WeightWrapper.getEditText().setText(dropData.Bag6_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag6WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag6Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag7_GUID != null && !dropData.Bag7_GUID.isEmpty()) {
            _rlBag7Weight.setVisibility(View.VISIBLE);
            _tilBag7WeightWrapper.getEditText().setText(dropData.Bag7_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag7WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag7Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag8_GUID != null && !dropData.Bag8_GUID.isEmpty()) {
            _rlBag8Weight.setVisibility(View.VISIBLE);
            _tilBag8WeightWrapper.getEditText().setText(dropData.Bag8_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag8WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag8Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag9_GUID != null && !dropData.Bag9_GUID.isEmpty()) {
            _rlBag9Weight.setVisibility(View.VISIBLE);
            _tilBag9WeightWrapper.getEditText().setText(dropData.Bag9_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag9WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag9Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag10_GUID != null && !dropData.Bag10_GUID.isEmpty()) {
            _rlBag10Weight.setVisibility(View.VISIBLE);
            _tilBag10WeightWrapper.getEditText().setText(dropData.Bag10_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag10WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag10Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag11_GUID != null && !dropData.Bag11_GUID.isEmpty()) {
            _rlBag11Weight.setVisibility(View.VISIBLE);
            _tilBag11WeightWrapper.getEditText().setText(dropData.Bag11_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag11WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag11Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag12_GUID != null && !dropData.Bag12_GUID.isEmpty()) {
            _rlBag12Weight.setVisibility(View.VISIBLE);
            _tilBag12WeightWrapper.getEditText().setText(dropData.Bag12_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag12WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag12Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag13_GUID != null && !dropData.Bag13_GUID.isEmpty()) {
            _rlBag13Weight.setVisibility(View.VISIBLE);
            _tilBag13WeightWrapper.getEditText().setText(dropData.Bag13_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag13WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag13Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag14_GUID != null && !dropData.Bag14_GUID.isEmpty()) {
            _rlBag14Weight.setVisibility(View.VISIBLE);
            _tilBag14WeightWrapper.getEditText().setText(dropData.Bag14_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag14WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag14Weight.setVisibility(View.GONE);
        }

        if(dropData.Bag15_GUID != null && !dropData.Bag15_GUID.isEmpty()) {
            _rlBag15Weight.setVisibility(View.VISIBLE);
            _tilBag15WeightWrapper.getEditText().setText(dropData.Bag15_Weight);
            if (dropData.WeightUOM != null && !dropData.WeightUOM.isEmpty()) {
                _tvBag15WeightUOM.setText(dropData.WeightUOM);
            }
        }else{
            _rlBag15Weight.setVisibility(View.GONE);
        }
    }

    /**
     * Switches error display on or off for every wrapper at once. It must run after onViewCreated
     * has bound the wrappers, because each field is dereferenced.
     */
    private void errorEnabled(boolean isEnabled){
        _tilWaybillNumberWrapper.setErrorEnabled(isEnabled);
        _tilSummaryWrapper.setErrorEnabled(isEnabled);
        _tilBag1WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag2WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag3WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag4WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag5WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag6WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag7WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag8WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag9WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag10WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag11WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag12WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag13WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag14WeightWrapper.setErrorEnabled(isEnabled);
        _tilBag15WeightWrapper.setErrorEnabled(isEnabled);
        _tilCommentWrapper.setErrorEnabled(isEnabled);
    }

    @Override
    public void onActivityResult(final int requestCode, final Intent data) {
        // Request code 1 is the one loadRootScannerFragment passes for the waybill scan. Setting
        // the text fires the text watcher, so the scanned value is validated at once.
        if (requestCode == 1){
            _tilWaybillNumberWrapper.getEditText().setText(data.getExtras().getString("SCANNER_SCANNING_NUMBER"));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index of the right-hand drawable in the left, top, right, bottom array returned by
        // getCompoundDrawables.
        final int DRAWABLE_RIGHT = 2;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Counts a tap as hitting the right icon when it lands within the icon's width from
            // the view's right edge. For example, with a 600-pixel-wide field and a 48-pixel icon,
            // a release at x 552 or beyond counts as a hit.
            if (event.getX() >= (v.getWidth() - ((EditText) v).getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                // Only the waybill field opens the scanner; it returns true to consume the event,
                // and false lets normal text editing handle every other touch.
                if (v.getId() == _tilWaybillNumberWrapper.getEditText().getId()) {
                    loadRootScannerFragment(getString(R.string.waybill_number_hint), 1);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Opens the scanner screen for a result. The requestCode given here comes back as requestCode
     * in onActivityResult, where 1 is the waybill case.
     */
    private void loadRootScannerFragment(String hint, int requestCode) {
        DetailActivity.startActivityForResult(getActivity(), RootLocationScannerFragment.class, getResources().getString(R.string.scanner_title), "RootScannerFragment", hint, requestCode);
    }

    /**
     * Returns true only for a non-empty, all-digit value after trimming. It shows the error for a
     * blank value first and for a non-digit value second, and hides the error when the value is
     * valid.
     */
    private boolean validateWaybill(TextInputLayout waybillWrapper){
        boolean valid = true;
        // Empty is checked first because the digit pattern below would also accept an empty
        // string.
        if (waybillWrapper.getEditText().getText().toString().trim().isEmpty()) {
            waybillWrapper.setError(getResources().getString(R.string.msg_blank));
            waybillWrapper.setErrorEnabled(true);
            valid = false;
        } else if(!waybillWrapper.getEditText().getText().toString().trim().matches("^[0-9]*$")) {
            waybillWrapper.setError(getString(R.string.invalid_number_msg));
            waybillWrapper.setErrorEnabled(true);
            valid = false;
        }

        // Clearing error display on success removes a message left by an earlier failed check.
        if(valid) {
            waybillWrapper.setErrorEnabled(false);
        }
        return valid;
    }
}
