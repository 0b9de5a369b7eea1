/*
 * Stand-in for iText 5's PdfWriter (iText 5 is AGPL, which this project does not take): hands on
 * to OpenPDF's PdfWriter, which writes the document to the stream as a PDF.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter _writer;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        _writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public Rectangle getPageSize() {
        return new Rectangle(_writer.getPageSize());
    }
}
