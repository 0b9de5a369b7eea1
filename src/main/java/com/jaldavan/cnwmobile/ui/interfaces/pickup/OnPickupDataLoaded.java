/*
 * Callback delivering a loaded PickupData object to its implementer.
 */
package com.jaldavan.cnwmobile.ui.interfaces.pickup;

import com.jaldavan.cnwmobile.datamodel.PickupData;

public interface OnPickupDataLoaded {
    void onPickupDataLoaded(PickupData pickupData);
}
