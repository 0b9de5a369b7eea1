/*
 * Callback receiving an activity result's request code and data Intent.
 */
package com.jaldavan.cnwmobile.ui.interfaces;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, Intent data);
}
