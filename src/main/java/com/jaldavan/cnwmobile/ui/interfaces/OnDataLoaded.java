/*
 * Callback signalling that a data load has finished, without arguments.
 */
package com.jaldavan.cnwmobile.ui.interfaces;

public interface OnDataLoaded {
    void onDataLoaded();
}
