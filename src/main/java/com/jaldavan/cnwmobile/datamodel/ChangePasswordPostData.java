package com.jaldavan.cnwmobile.datamodel;

/**
 * Request body for a password change; PswText is the new password.
 */
public class ChangePasswordPostData {
    public String PswText;
    public String UserGUID;
}
