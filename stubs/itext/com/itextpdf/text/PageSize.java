/*
 * Stand-in for iText 5's PageSize (iText 5 is AGPL, which this project does not take): OpenPDF's
 * page sizes under the iText 5 name.
 */
package com.itextpdf.text;

public class PageSize {

    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
}
