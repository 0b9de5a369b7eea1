/*
 * A flight row held as two display strings, a master label and a detail label.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class FlightData {
    public String DetailTextLabel;
    public String MasterTextLabel;
}
