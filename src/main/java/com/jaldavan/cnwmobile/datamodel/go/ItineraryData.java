/*
 * One itinerary step: its name, its sequence number and whether it is completed.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class ItineraryData {
    public Boolean IsCompleted;
    public String StepName;
    public Integer StepSequence;
}
