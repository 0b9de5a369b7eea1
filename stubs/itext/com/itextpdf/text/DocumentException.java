/*
 * Stand-in for iText 5's DocumentException (iText 5 is AGPL, which this project does not take):
 * the checked exception of the wrappers here, carrying OpenPDF's unchecked one.
 */
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(Exception ex) {
        super(ex);
    }
}
