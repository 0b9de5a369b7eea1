/*
 * One charge line: name, amount and currency ID, all kept as strings.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class ChargesData {
    public String Amount;
    public String CurrencyID;
    public String Name;
}
