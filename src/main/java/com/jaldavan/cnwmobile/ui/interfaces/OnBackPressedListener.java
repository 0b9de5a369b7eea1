/*
 * Callback for forwarding a back-button press to an implementer.
 */
package com.jaldavan.cnwmobile.ui.interfaces;

public interface OnBackPressedListener {
    void onBackPressed();
}
