/*
 * Turns a tracking number typed by the user into a shipment GUID through TaskManager, then opens
 * OrderFragment in OptionDetailActivity for that shipment. Blank input shows an error dialog and
 * sends no request. A null or empty GUID in the response shows an invalid-number dialog. Otherwise
 * a new OrderItemData carrying only the GUID is passed to the detail screen.
 */
package com.jaldavan.cnwmobile.ui.uiFragments.gofragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.common.Callback;
import com.jaldavan.cnwmobile.datamodel.go.OrderItemData;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.managers.TaskManager;
import com.jaldavan.cnwmobile.ui.OptionDetailActivity;
import com.jaldavan.cnwmobile.ui.uiFragments.BaseFragment;
import com.google.android.material.textfield.TextInputLayout;

public class TrackFragment extends BaseFragment {
    public TrackFragment() {
    }
    public static TrackFragment newInstance() {
        return new TrackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_track, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextInputLayout tilTrackingNumberWrapper = view.findViewById(R.id.tilTrackingNumberWrapper);

        Button btnTrack = view.findViewById(R.id.btnTrack);
        btnTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as blank.
                trackButtonClick(tilTrackingNumberWrapper.getEditText().getText().toString().trim());
            }
        });
    }

    private void trackButtonClick(String trackingNumber) {
        if (trackingNumber.isEmpty()) {
            UIUtils.showErrorDialog(getContext(), getResources().getString(R.string.msg_blank));
        } else {
            TaskManager.GetShipmentGUID(getContext(), trackingNumber, new Callback<String>() {
                @Override
                public void call(String shipmentGUID) {
                    if (shipmentGUID == null || shipmentGUID.isEmpty()) {
                        UIUtils.showErrorDialog(getContext(), getResources().getString(R.string.msg_tracking_number_invalid));
                    } else {
                        OrderItemData item = new OrderItemData();
                        // Only ShipmentGUID is set, and it is the only field OrderFragment needs
                        // to request the details.
                        item.ShipmentGUID = shipmentGUID;

                        // The title is blank here; OrderFragment replaces it with the order number
                        // once the details load.
                        OptionDetailActivity.startActivity(getContext(), OrderFragment.class, "", OrderFragment.class.getSimpleName(), item);
                    }
                }

                @Override
                public void callError(VolleyError error) {

                }
            }, true);
        }
    }
}
