/*
 * Shows the recover-from and deliver-to locations of one shipment. The shipment is taken from the
 * hosting activity's intent. onCreateView reads the ShipmentToRecoverData before inflating the
 * layout. onViewCreated then looks up the two input wrappers, fills them through loadControlValue
 * and turns their error areas off. Cancel closes the activity, and nothing is fetched or sent over
 * the network.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.task.transferrecover;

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

public class TransferRecoverTaskDetailFragment extends BaseFragment {

    private ShipmentToRecoverData _shipmentToRecoverData;

    private TextInputLayout _tilRecoverFromWrapper, _tilDeliverToWrapper;

    private boolean _isSavedViewState;

    public static TransferRecoverTaskDetailFragment newInstance() {
        return new TransferRecoverTaskDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isSavedViewState = isSavedViewState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the view exists so that onViewCreated can fill the fields at once. It must
        // not be null, because loadControlValue reads its fields directly.
        _shipmentToRecoverData = DetailActivity.getExtraDataFromIntent(ShipmentToRecoverData.class, this);

        return inflater.inflate(R.layout.fragment_recover_task_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tilRecoverFromWrapper = view.findViewById(R.id.tilRecoverFromWrapper);
        _tilDeliverToWrapper = view.findViewById(R.id.tilDeliverToWrapper);

        // This must come after both wrappers are looked up, since it writes into their edit texts.
        loadControlValue(_shipmentToRecoverData);

        errorEnabled(false);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the hosting activity. Nothing is saved or sent.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        errorEnabled(false);
    }

    private void errorEnabled(boolean flag) {
        _tilRecoverFromWrapper.setErrorEnabled(flag);
        _tilDeliverToWrapper.setErrorEnabled(flag);
    }

    /**
     * An empty or null location shows a single space. Any other value is formatted by
     * getLocationText before it is shown.
     */
    private void loadControlValue(ShipmentToRecoverData data) {
        if (data.RecoverFrom != null && !data.RecoverFrom.isEmpty()) {
            _tilRecoverFromWrapper.getEditText().setText(getLocationText(data.RecoverFrom));
        } else {
            _tilRecoverFromWrapper.getEditText().setText(" ");
        }

        if (data.DeliverTo != null && !data.DeliverTo.isEmpty()) {
            _tilDeliverToWrapper.getEditText().setText(getLocationText(data.DeliverTo));
        } else {
            _tilDeliverToWrapper.getEditText().setText(" ");
        }
    }
}
