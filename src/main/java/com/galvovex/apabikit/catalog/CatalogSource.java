/*
 * Builds a table of contents as a CatalogData tree from one of four document outline wrappers.
 * create picks the subclass, and getCatalog allocates an empty root for the subclass to fill.
 */
package com.galvovex.apabikit.catalog;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.d.a.CatalogCallbackHandler;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;
import com.galvovex.txtkit.TXTDocWrapper;

public abstract class CatalogSource {

    public CatalogData getCatalog() {
        CatalogData catalog = new CatalogData();
        // A false result discards the partly filled root, so callers get null instead of an
        // incomplete tree.
        if (!loadEntries(catalog)) {
            return null;
        }
        return catalog;
    }

    protected abstract boolean loadEntries(CatalogData catalog);


    /**
     * Checks CEBX, EPUB, PDF, then TXT; the first non-null wrapper wins, so passing both cebxDoc
     * and pdfDoc yields a CEBX source. TXT also needs options; otherwise null.
     */
    public static CatalogSource create(CEBXOutlineWrapper cebxDoc, EPUBOutlineWrapper epubDoc, PDFOutlineWrapper pdfDoc, TXTDocWrapper txtDoc, CatalogCallbackHandler options) {
        CatalogSource source;
        if (cebxDoc != null) {
            source = new CebxCatalogSource(cebxDoc);
        } else if (epubDoc != null) {
            source = new EpubCatalogSource(epubDoc);
        } else if (pdfDoc != null) {
            source = new PdfCatalogSource(pdfDoc);
        } else if (txtDoc != null && options != null) {
            source = new TxtCatalogSource(txtDoc, options);
        } else {
            source = null;
        }
        return source;
    }

}
