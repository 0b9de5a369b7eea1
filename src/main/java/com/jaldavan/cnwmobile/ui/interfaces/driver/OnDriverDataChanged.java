/*
 * Callback reporting a driver change as either CREATE or DELETE.
 */
package com.jaldavan.cnwmobile.ui.interfaces.driver;

public interface OnDriverDataChanged {
    enum Driver {
        CREATE,
        DELETE
    }
    void onDriverDataChanged(final Driver status);
}
