/*
 * Walks a PDF outline through an item-index query interface and mirrors it into a CatalogData
 * tree. The root item's data is written into the caller's catalog itself, and addChildren queries
 * the first child, then steps through next siblings, recursing into any item flagged haschild.
 */
package com.galvovex.apabikit.catalog;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.commondef.CommonGotoDest;
import com.galvovex.pdfkit.PDFOutlineItemInfo;
import com.galvovex.pdfkit.PDFOutlineWrapper;

public class PdfCatalogSource extends CatalogSource {

    private PDFOutlineWrapper outline = null;
    
    public PdfCatalogSource(PDFOutlineWrapper pdfOutline) {
        super();
        this.outline = pdfOutline;
    }

    @Override
    public boolean loadEntries(CatalogData catalog) {
        
        boolean result = false;
        if (outline != null) {
            PDFOutlineItemInfo root = new PDFOutlineItemInfo();

            // Index 0 with DPK_TQ_ROOT requests the root item; if that query fails, the result
            // stays false.
            if (outline.GetNextItemInfo(0, root, PDFOutlineWrapper.DPK_TQ_ROOT)) {
                fillEntry(root, catalog);
                // only an outline whose root has children counts as found
                if (root.haschild) {
                    addChildren(root, catalog);
                    result = true;
                }
            }
        }

        return result;
    }

    private void fillEntry(PDFOutlineItemInfo pdfoutline, CatalogData catalogData) {
        catalogData.setTitle(pdfoutline.title);
        CommonGotoDest commondest = new CommonGotoDest();
        // The item's index is translated to a destination number; only a value above zero sets a
        // position, so 0 or a negative leaves the entry's default.
        commondest.index = outline.GetOutlineDestNum(pdfoutline.index);
        if(commondest.index > 0) {
            catalogData.setPosition(commondest.index,0,0,null,false);
        }
    }

    public void addChildren(PDFOutlineItemInfo item, CatalogData parent){
        PDFOutlineItemInfo childItem = new PDFOutlineItemInfo();
        // Both indices start at the parent; nPdfNextIndex then tracks the last sibling added and
        // anchors each next-sibling query.
        int nPdfItemIndex = item.index,nPdfNextIndex = item.index;
        if(outline.GetNextItemInfo(nPdfItemIndex, childItem, PDFOutlineWrapper.DPK_TQ_FIRSTCHILD)) {
            CatalogData catalogData = new CatalogData();
            catalogData.setParent(parent);
            fillEntry(childItem, catalogData);
            parent.add(catalogData);
            if(childItem.haschild) {
                addChildren(childItem, catalogData);
            }
            nPdfItemIndex = childItem.index;
            nPdfNextIndex = nPdfItemIndex;
            while (true) {
                PDFOutlineItemInfo pdfitem = new PDFOutlineItemInfo();
                // The loop ends only when the next-sibling query fails, returning straight out of
                // the method.
                if (!outline.GetNextItemInfo(nPdfNextIndex, pdfitem, PDFOutlineWrapper.DPK_TQ_NEXTSIBLING)) {
                    return;
                }
                CatalogData catalog = new CatalogData();
                catalog.setParent(parent);
                fillEntry(pdfitem,catalog);
                parent.add(catalog);
                if(pdfitem.haschild) {
                    addChildren(pdfitem, catalog);
                }
                nPdfNextIndex = pdfitem.index;
            }
        }
    }
}
