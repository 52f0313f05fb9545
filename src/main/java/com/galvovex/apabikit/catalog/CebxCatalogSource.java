/*
 * Copies a CEBX outline into a CatalogData tree by index-based traversal. loadEntries walks the
 * top-level children and addChildren recurses depth-first, so each entry is attached to its parent
 * before its own children are added, and sibling order follows the outline indices.
 */
package com.galvovex.apabikit.catalog;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.cebxkit.CEBXOutlineElemWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.commondef.CommonGotoDest;

public class CebxCatalogSource extends CatalogSource {

    private CEBXOutlineWrapper outline;

    public CebxCatalogSource(CEBXOutlineWrapper outline) {
        super();
        this.outline = outline;
    }

    @Override
    protected boolean loadEntries(CatalogData catalog) {
        // Without an outline nothing is added and false is returned, which makes getCatalog return
        // null.
        if (outline != null) {
            for (int i = 0; i < outline.GetChildCount(); i++) {
                CEBXOutlineElemWrapper todItem = outline.GetChildByIndex(i);
                // Null children are skipped along with their subtrees, so the catalog can hold
                // fewer entries than GetChildCount reports.
                if (todItem == null) {
                    continue;
                }
                CatalogData todCatalog = new CatalogData();
                todCatalog.setParent(catalog);
                fillEntry(todItem, todCatalog);
                catalog.add(todCatalog);
                int chapterNum = todItem.GetChildCount();
                if (chapterNum > 0) {
                    addChildren(todItem, todCatalog);
                }
            }
            return true;

        } else {
            return false;
        }

    }

    private void fillEntry(CEBXOutlineElemWrapper ceboutlineElement, CatalogData catalogData) {
        String title = ceboutlineElement.GetTitle();
        catalogData.setTitle(title);
        CommonGotoDest commondest = new CommonGotoDest();
        ceboutlineElement.GetGotoDest(commondest);
        // Only the destination's index is kept; the other position arguments are fixed at 0, 0,
        // null and false.
        catalogData.setPosition(commondest.index, 0, 0, null, false);
    }

    /**
     * Recursion depth equals the outline's nesting depth. Returns false only for a null parent or
     * parent catalog; results of the recursive calls are ignored.
     */
    public boolean addChildren(CEBXOutlineElemWrapper parent, CatalogData parentCatalog) {
        boolean bFindChildren;
        if (parent != null && parentCatalog != null) {
            for (int i = 0; i < parent.GetChildCount(); i++) {
                CEBXOutlineElemWrapper childItem = parent.GetChildByIndex(i);
                if (childItem == null) {
                    continue;
                }
                CatalogData item = new CatalogData();
                item.setParent(parentCatalog);
                fillEntry(childItem, item);
                parentCatalog.add(item);
                if (childItem.GetChildCount() > 0) {
                    addChildren(childItem, item);
                }

            }
            bFindChildren = true;
        } else {
            bFindChildren = false;
        }
        return bFindChildren;
    }

}
