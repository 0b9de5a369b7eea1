/*
 * Stand-in for iText 5's Rectangle (iText 5 is AGPL, which this project does not take): OpenPDF's
 * Rectangle under the iText 5 name.
 */
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
