/*
 * Stand-in for iText 5's Document (iText 5 is AGPL, which this project does not take): OpenPDF's
 * Document, whose open, setPageSize, add* metadata and close are used as they are, plus add for
 * the Image stand-in with iText 5's checked exception.
 */
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public boolean add(Image image) throws DocumentException {
        try {
            return add(image._image);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
