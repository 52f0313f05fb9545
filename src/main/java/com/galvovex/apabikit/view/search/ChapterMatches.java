/*
 * Holds the search results found on one page, together with the chapter and page indices where the
 * searcher found them.
 */
package com.galvovex.apabikit.view.search;

import java.util.ArrayList;

class ChapterMatches {

   public int chapterIndex = 0;
   public int pageIndex = 0;
   public ArrayList results = null;

   private final ReflowSearcher searcher;

   public ChapterMatches(ReflowSearcher papi, int index, int pageIndex, ArrayList list) {
      searcher = papi;
      chapterIndex = index;
      this.pageIndex = pageIndex;
      results = list;
   };
}
