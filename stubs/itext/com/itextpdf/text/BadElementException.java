/*
 * Stand-in for iText 5's BadElementException (iText 5 is AGPL, which this project does not take):
 * thrown when OpenPDF cannot make an element from the data given.
 */
package com.itextpdf.text;

public class BadElementException extends DocumentException {

    public BadElementException(Exception ex) {
        super(ex);
    }
}
