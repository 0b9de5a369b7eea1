/*
 * Displays the details of one pickup shipment that the hosting activity passed in its intent.
 * onCreateView reads the ShipmentToPickupData before the layout is inflated. onViewCreated then
 * binds five text-input wrappers and the weight-unit label and fills them through
 * loadControlValue, so the data must already be set when that runs. Error display on every wrapper
 * is switched off after filling. The Cancel button only finishes the activity and sends nothing
 * back.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.ShipmentToPickupData;
import com.jaldavan.cnwmobile.ui.DetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class PickupAlertTaskDetailFragment extends BaseFragment {

    private boolean                 _isSavedViewState;
    private ShipmentToPickupData    _shipmentToPickupData;

    private TextInputLayout         _tilDeliverToWrapper;
    private TextInputLayout         _tilShipmentInfoWrapper;
    private TextInputLayout         _tilFinalDeliveryWrapper;
    private TextInputLayout         _tilPiecesWrapper;
    private TextInputLayout         _tilWeightWrapper;
    private TextView                _tvWeightUOM;

    public static PickupAlertTaskDetailFragment newInstance(){
        return new PickupAlertTaskDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, before onViewCreated, which is why loadControlValue at the
        // end of onViewCreated can rely on this field being set.
        _shipmentToPickupData = DetailActivity.getExtraDataFromIntent(ShipmentToPickupData.class, this);
        return inflater.inflate(R.layout.pickup_alert_task_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilDeliverToWrapper              = view.findViewById(R.id.tilDeliverToWrapper);
        _tilShipmentInfoWrapper           = view.findViewById(R.id.tilShipmentInfoWrapper);
        _tilFinalDeliveryWrapper          = view.findViewById(R.id.tilFinalDeliveryWrapper);
        _tilWeightWrapper                 = view.findViewById(R.id.tilWeightWrapper);
        _tilPiecesWrapper                 = view.findViewById(R.id.tilPiecesWrapper);
        _tvWeightUOM                      = view.findViewById(R.id.tvWeightUOM);

        // Values are written first and error display is cleared afterwards, so all five wrappers
        // end with no error area shown.
        loadControlValue(_shipmentToPickupData);
        errorEnabled(false);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes the whole hosting activity, not just this fragment.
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
        _tilDeliverToWrapper.setErrorEnabled(value);
        _tilShipmentInfoWrapper.setErrorEnabled(value);
        _tilFinalDeliveryWrapper.setErrorEnabled(value);
        _tilPiecesWrapper.setErrorEnabled(value);
        _tilWeightWrapper.setErrorEnabled(value);
    }

    /**
     * Each text field gets its value, or a single space when the value is null or empty; for
     * example, DeliverTo null or "" shows " ". Only the three location strings pass through
     * getLocationText. Pieces and Weight are shown with their toString.
     */
    private void loadControlValue(ShipmentToPickupData data){
        if(data.DeliverTo != null && !data.DeliverTo.isEmpty()){
            _tilDeliverToWrapper.getEditText().setText(getLocationText(data.DeliverTo));
        }
        else{
            _tilDeliverToWrapper.getEditText().setText(" ");
        }

        if(data.ShipmentInfo != null && !data.ShipmentInfo.isEmpty()){
            _tilShipmentInfoWrapper.getEditText().setText(getLocationText(data.ShipmentInfo));
        }
        else{
            _tilShipmentInfoWrapper.getEditText().setText(" ");
        }

        if(data.FinalDelivery != null && !data.FinalDelivery.isEmpty()){
            _tilFinalDeliveryWrapper.getEditText().setText(getLocationText(data.FinalDelivery));
        }
        else{
            _tilFinalDeliveryWrapper.getEditText().setText(" ");
        }

        // Pieces is tested through its toString, so a Pieces of 3 shows "3". Only a null Pieces
        // falls to the single-space branch.
        if(data.Pieces != null && !data.Pieces.toString().isEmpty()){
            _tilPiecesWrapper.getEditText().setText(data.Pieces.toString());
        }
        else{
            _tilPiecesWrapper.getEditText().setText(" ");
        }

        if(data.Weight != null && !data.Weight.toString().isEmpty()){
            _tilWeightWrapper.getEditText().setText(data.Weight.toString());
        }
        else{
            _tilWeightWrapper.getEditText().setText(" ");
        }

        // This branch has no else, so when WeightUOM is null or empty the label keeps whatever
        // text the layout gives it.
        if(data.WeightUOM != null && !data.WeightUOM.isEmpty()){
            _tvWeightUOM.setText(data.WeightUOM);
        }
    }
}
