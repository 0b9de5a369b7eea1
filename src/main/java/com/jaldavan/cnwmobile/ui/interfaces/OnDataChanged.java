/*
 * Callback signalling that some data has changed, with no arguments.
 */
package com.jaldavan.cnwmobile.ui.interfaces;

public interface OnDataChanged {
    void onDataChanged();
}
