/*
 * Builds a flat, single-level catalog for a text document. loadEntries asks the native side to
 * extract chapters, reads the document info, and adds one root child per non-null entry, with
 * leading whitespace stripped from its title and its position taken from pos.
 */
package com.galvovex.apabikit.catalog;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.d.a.CatalogCallbackHandler;
import com.galvovex.txtkit.TPKCatalog;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TXTDocWrapper;

import java.util.ArrayList;

public class TxtCatalogSource extends CatalogSource {

    private TXTDocWrapper doc;
    private CatalogCallbackHandler options;

    public TxtCatalogSource(TXTDocWrapper doc, CatalogCallbackHandler options) {
        this.doc = doc;
        this.options = options;
    }

    @Override
    public boolean loadEntries(CatalogData catalog) {

        boolean bFindItem;

        if (doc == null) {
            bFindItem = false;

        } else {

            // Extraction runs first; then the document info, including its catalogs list, is read
            // into a fresh TPKDocInfo.
            doc.nativeExtractCatalog(true, options);
            TPKDocInfo txtDocument = new TPKDocInfo();
            doc.nativeGetDocInfo(txtDocument);

            addCatalogs(txtDocument, catalog);

            // Reported as found even when the list is empty, so getCatalog returns an empty root
            // instead of null.
            bFindItem = true;
        }

        return bFindItem;
    }

    private String trimLeading(String title) {
        if (title == null || title.length() == 0) {
            return null;
        }

        char c;
        int count = 0;
        int length = title.length();
        for (; count < length; count++) {
            c = title.charAt(count);
            if (!isWhitespace(c)) {
                break;
            }
        }

        // For "  Chapter", count is 2, below length - 1 (8), so "Chapter" is returned; a title
        // made only of whitespace comes back unchanged.
        if (count < length - 1)
            return title.substring(count);
        else
            return title;

    }

    private boolean isWhitespace(char c) {
        // Space plus the control characters tab through carriage return count as whitespace.
        return c == ' ' || (c >= '\t' && c <= '\r');
    }

    @SuppressWarnings("unchecked")
    public void addCatalogs(TPKDocInfo txtDocument, CatalogData parentCatalog) {
        if (txtDocument.catalogs != null) {
            for (TPKCatalog catalog : (ArrayList<TPKCatalog>) txtDocument.catalogs) {
                if (catalog == null) {
                    continue;
                }
                CatalogData item = new CatalogData();
                item.setParent(parentCatalog);
                // A null or empty title is stored as null.
                String title = trimLeading(catalog.title);
                item.setTitle(title);
                item.setPosition((int) catalog.pos, 0, 0, null, false);
                parentCatalog.add(item);
            }
        }
    }

}
