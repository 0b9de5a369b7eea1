/*
 * Displays where a shipment is to be recovered from and where it is to be delivered, using
 * ShipmentToRecoverData taken from the hosting activity's intent. onCreateView reads that data
 * before inflating, so onViewCreated can bind the two wrappers and fill them through
 * loadControlValue straight away. Error display is then switched off on both wrappers. The Cancel
 * button finishes the activity and sends nothing back.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.ShipmentToRecoverData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class TransferRecoverAlertTaskDetailFragment extends BaseFragment {

    private boolean                     _isSavedViewState;
    private ShipmentToRecoverData       _shipmentToRecoverData;

    private TextInputLayout             _tilRecoverFromWrapper;
    private TextInputLayout             _tilDeliverToWrapper;

    public static TransferRecoverAlertTaskDetailFragment newInstance(){
        return new TransferRecoverAlertTaskDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation and before onViewCreated, which is where loadControlValue
        // uses it.
        _shipmentToRecoverData = DetailActivity.getExtraDataFromIntent(ShipmentToRecoverData.class, this);
        return inflater.inflate(R.layout.fragment_recover_alert_task_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilRecoverFromWrapper              = view.findViewById(R.id.tilRecoverFromWrapper);
        _tilDeliverToWrapper                = view.findViewById(R.id.tilDeliverToWrapper);

        loadControlValue(_shipmentToRecoverData);
        // Filling comes first, then error display is cleared on both wrappers.
        errorEnabled(false);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish ends the whole hosting activity, not only this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errorEnabled(false);
    }

    private void errorEnabled(boolean value){
        _tilRecoverFromWrapper.setErrorEnabled(value);
        _tilDeliverToWrapper.setErrorEnabled(value);
    }

    /**
     * Each field shows its location passed through getLocationText, or a single space when the
     * value is null or empty; for example, RecoverFrom "" shows " ".
     */
    private void loadControlValue(ShipmentToRecoverData data){
        if(data.RecoverFrom != null && !data.RecoverFrom.isEmpty()){
            _tilRecoverFromWrapper.getEditText().setText(getLocationText(data.RecoverFrom));
        }
        else{
            _tilRecoverFromWrapper.getEditText().setText(" ");
        }

        if(data.DeliverTo != null && !data.DeliverTo.isEmpty()){
            _tilDeliverToWrapper.getEditText().setText(getLocationText(data.DeliverTo));
        }
        else{
            _tilDeliverToWrapper.getEditText().setText(" ");
        }
    }
}
