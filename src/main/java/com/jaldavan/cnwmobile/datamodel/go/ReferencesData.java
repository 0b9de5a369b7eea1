/*
 * A single name and value pair, the element type of the References list in OrderData.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class ReferencesData {
    public String Name;
    public String Value;
}
