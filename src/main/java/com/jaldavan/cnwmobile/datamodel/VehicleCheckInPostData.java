/*
 * Check-in readings for a vehicle (odometer, fuel level, dolly and fuel-card flags, damage and
 * mechanical notes), keyed by vehicle and user GUIDs.
 */
package com.jaldavan.cnwmobile.datamodel;

public class VehicleCheckInPostData {
    public String DamageNoteIn;
    public Boolean DollyIn;
    public Boolean FuelCardIn;
    public Integer FuelLevelIn;
    public String MechanicalIssuesIn;
    public Long OdometerIn;
    public String UserGUID;
    public String VehicleGUID;
}
