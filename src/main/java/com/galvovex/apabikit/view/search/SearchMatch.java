/*
 * One search hit handed to callers: the result plus the chapter and page where it was found.
 */
package com.galvovex.apabikit.view.search;

import com.galvovex.commondef.CommonSearchResult;

public class SearchMatch {

   public CommonSearchResult searchResult = null;
   public int chapterIndex = 0;
   public int pageIndex = 0;

   SearchMatch() {
      searchResult = null;
      chapterIndex = 0;
      pageIndex = 0;

   }

   SearchMatch(CommonSearchResult sr, int chIndex, int pageIndex) {
      chapterIndex = chIndex;
      searchResult = sr;
      this.pageIndex = pageIndex;
   }
};
