package com.jaldavan.cnwmobile.ui.uiFragments.task.pickup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.ui.uiFragments.location.RootLocationScannerFragment;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Scanner screen for a pickup job. It is the location scanner (camera, typed input, refresh,
 * cancel) with its own Done: any non-blank value is returned as "SCANNER_TRACKING_NUMBER".
 */
public class RootPickupScannerFragment extends RootLocationScannerFragment {

    public RootPickupScannerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The extra here is the pickup, not a hint text, so the parent's String read is skipped.
        return inflater.inflate(R.layout.fragment_root_location_scanner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextInputLayout tilScanningNumberWrapper = view.findViewById(R.id.tilScanningNumberWrapper);
        tilScanningNumberWrapper.setHint(getString(R.string.tracking_number_hint));

        // Replaces the parent's Done, which accepts digits only and answers another key.
        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate(tilScanningNumberWrapper)) {
                    Intent intent = new Intent();
                    intent.putExtra("SCANNER_TRACKING_NUMBER", tilScanningNumberWrapper.getEditText().getText().toString().trim());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }
}
