/*
 * Contact details result: email address and phone number, with a success flag and error text.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class ContactUsInfoData {
    public String EmailAddress;
    public String ErrorMessage;
    public Boolean IsSuccessful;
    public String PhoneNumber;
}
