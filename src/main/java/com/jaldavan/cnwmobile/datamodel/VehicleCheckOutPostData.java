/*
 * Check-out counterpart of VehicleCheckInPostData that adds oil level and a safety-check flag; the
 * boxed types let any reading stay null when unset.
 */
package com.jaldavan.cnwmobile.datamodel;

public class VehicleCheckOutPostData {
    public String DamageNoteOut;
    public Boolean DollyOut;
    public Boolean FuelCardOut;
    public Integer FuelLevelOut;
    public String MechanicalIssuesOut;
    public Long OdometerOut;
    public Integer OilLevelOut;
    public Boolean SafetyCheckOut;
    public String UserGUID;
    public String VehicleGUID;
}
