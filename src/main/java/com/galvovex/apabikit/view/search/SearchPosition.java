/*
 * A chapter and page index pair marking a point in the search traversal.
 */
package com.galvovex.apabikit.view.search;

class SearchPosition {

   public int chapterIndex = 0;
   public int pageIndex = 0;

   private final ReflowSearcher searcher;

   public SearchPosition(ReflowSearcher papi) {
      searcher = papi;
      this.chapterIndex = 0;
      this.pageIndex = 0;
   }
}
