/*
 * Callback invoked when a scan button is clicked, without arguments.
 */
package com.jaldavan.cnwmobile.ui.interfaces.pickup;

public interface OnScanButtonClickListener {
    void onScanButtonClick();
}
