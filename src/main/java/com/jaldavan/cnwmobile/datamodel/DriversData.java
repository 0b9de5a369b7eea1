/*
 * Drivers holds one DriversItemData per driver; IsSuccessful and ErrorMessage report the outcome.
 */
package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * The user's drivers.
 */
public class DriversData {
    public ArrayList<DriversItemData> Drivers;
    public String ErrorMessage;
    public Boolean IsSuccessful;
}
