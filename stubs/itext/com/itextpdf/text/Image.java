/*
 * Stand-in for iText 5's Image (iText 5 is AGPL, which this project does not take): holds the
 * OpenPDF image that Document.add puts on the page.
 */
package com.itextpdf.text;

import java.io.IOException;

public class Image {

    public static final int ALIGN_CENTER = com.lowagie.text.Image.MIDDLE;

    final com.lowagie.text.Image _image;

    private Image(com.lowagie.text.Image image) {
        _image = image;
    }

    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public void setAlignment(int alignment) {
        _image.setAlignment(alignment);
    }
}
