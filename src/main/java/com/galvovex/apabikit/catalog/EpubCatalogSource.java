/*
 * Converts an EPUB outline into a CatalogData tree by linked traversal: each level starts with
 * GetFirstChild and advances with GetNextChild on the container until it returns null. Children
 * are added depth-first after their parent, and each entry records a chapter number and tag.
 */
package com.galvovex.apabikit.catalog;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.epubkit.EbOutlineDest;

public class EpubCatalogSource extends CatalogSource {

    private EPUBOutlineWrapper outline;

    public EpubCatalogSource(EPUBOutlineWrapper outline) {
        super();
        this.outline = outline;
    }

    @Override
    protected boolean loadEntries(CatalogData catalog) {
        if (outline != null) {
            EPUBOutlineElemWrapper todItem = outline.GetFirstChild();
            // The next sibling is asked of the outline, not of the item, so top-level iteration
            // stays on the outline's own list.
            while (todItem != null) {
                CatalogData todCatalog = new CatalogData();
                todCatalog.setParent(catalog);
                fillEntry(todItem, todCatalog);
                catalog.add(todCatalog);
                // The first child is fetched only to test for children; addChildren fetches it
                // again itself.
                EPUBOutlineElemWrapper chapterItem = todItem.GetFirstChild();
                if (chapterItem != null) {
                    addChildren(todItem, todCatalog);
                }
                todItem = outline.GetNextChild(todItem);
            }
            return true;

        } else {
            return false;
        }
    }

    private void fillEntry(EPUBOutlineElemWrapper epuboutlineElement, CatalogData catalogData) {
        String title = epuboutlineElement.GetTitle();
        catalogData.setTitle(title);
        EbOutlineDest coutlinedest = epuboutlineElement.GetDest();
        // An element without a destination keeps CatalogData's default position; with one,
        // chapterNo and tag are stored and the last argument is true, unlike the other sources,
        // which pass false.
        if (coutlinedest != null) {
            catalogData.setPosition(coutlinedest.chapterNo, 0, 0, coutlinedest.tag, true);
        }
    }

    public boolean addChildren(EPUBOutlineElemWrapper parent, CatalogData parentCatalog) {
        boolean bFindChildren;
        if (parent != null && parentCatalog != null) {
            EPUBOutlineElemWrapper childItem = parent.GetFirstChild();
            while (childItem != null) {
                CatalogData item = new CatalogData();
                item.setParent(parentCatalog);
                fillEntry(childItem, item);
                parentCatalog.add(item);
                EPUBOutlineElemWrapper childItem2 = childItem.GetFirstChild();
                if (childItem2 != null) {
                    addChildren(childItem, item);
                }
                // Siblings are found through the parent, matching how loadEntries steps through
                // the outline.
                childItem = parent.GetNextChild(childItem);
            }
            bFindChildren = true;
        } else {
            bFindChildren = false;
        }
        return bFindChildren;
    }

}
