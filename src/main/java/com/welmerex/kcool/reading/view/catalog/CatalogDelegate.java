/*
 * Lets the catalog adapter ask its host to open a position or change the title.
 */
package com.welmerex.kcool.reading.view.catalog;

import com.galvovex.apabikit.def.PositionData;

public interface CatalogDelegate {
    void getReadyForCatalogOpen(PositionData pos);
    void updateTitle(String title);
}
