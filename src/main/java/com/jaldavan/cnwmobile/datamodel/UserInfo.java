/*
 * Holder for a signed-in user's details: names, GUIDs, courier type, agent-driver and
 * change-password flags, timezone, weight and size units, plus status fields.
 */
package com.jaldavan.cnwmobile.datamodel;

public class UserInfo {
    public String ApplicationID;
    public Boolean ChangePassword;
    public String CourierType;
    public String ErrorMessage;
    public String FirstName;
    public Boolean IsAgentDriver;
    public String IsSuccessful;
    public String LastName;
    public String SizeUOM;
    public String TimezoneID;
    public String UserGUID;
    public String WeightUOM;
}
