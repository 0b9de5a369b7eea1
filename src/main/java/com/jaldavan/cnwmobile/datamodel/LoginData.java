/*
 * The constructor takes company first and application and device last, an order unlike the field
 * order, so callers must pass arguments by position with care.
 */
package com.jaldavan.cnwmobile.datamodel;

/**
 * Sign-in request body; field names are the wire keys.
 */
public class LoginData {
    public String ApplicationID;
    public String CompanyID;
    public String DeviceID;
    public String Password;
    public String UserID;

    public LoginData(String companyID, String userID, String password, String applicationID, String deviceID) {
        CompanyID = companyID;
        UserID = userID;
        Password = password;
        ApplicationID = applicationID;
        DeviceID = deviceID;
    }
}
