/*
 * Holds the description text of one note and nothing else.
 */
package com.jaldavan.cnwmobile.datamodel.go;

public class NotesData {
    public String Description;
}
