/*
 * Walks a document's pages in reading order from a start position, wrapping from the last page
 * back to chapter 1, page 1, and stops once the walk returns to the start. advance moves current
 * and sets finished on reaching the start again. The searcher reads current to fetch pages and
 * uses advanceCount to tell whether the start page itself still needs searching.
 */
package com.galvovex.apabikit.view.search;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

class SearchTraversal {

   private SearchPosition start = null;
   SearchPosition current = null;
   private int chapterCount = 0;
   public boolean finished = false;
   /**
    * Number of steps counted through countStep; zero means the start page has not been searched
    * yet.
    */
   public int advanceCount = 0;

   private final ReflowSearcher searcher;

   public SearchTraversal(ReflowSearcher papi, int chapIndex, int pageIndex, int chapCount) {
      searcher = papi;
      start = null;
      chapterCount = 0;
      current = null;
      finished = false;
      advanceCount = 0;
      {
         if (start == null) {
            start = new SearchPosition(searcher);
         }

         start.chapterIndex = chapIndex;
         start.pageIndex = pageIndex;

         if (current == null) {
            current = new SearchPosition(searcher);
         }

         current.chapterIndex = chapIndex;
         current.pageIndex = pageIndex;
         chapterCount = chapCount;
         finished = false;
      }
   }

   // Moves to the next page, wrapping around to the first page of the book after the last one.
   private void advancePosition() {
      // Example: in the last chapter with no page after the current one, the walk wraps to chapter
      // 1, page 1.
      if (isAtEnd()) {
         current.chapterIndex = 1;
         current.pageIndex = 1;
      } else {
         EPUBChapterWrapper curCh = searcher.getChapter(current.chapterIndex);
         if (curCh == null) {
            current.chapterIndex++;
            current.pageIndex = 1;
         } else {
            // Probes the next page; if it cannot be laid out, the chapter is over and the walk
            // moves to page 1 of the next chapter.
            current.pageIndex++;
            EbParseLayoutResult er = new EbParseLayoutResult();
            EPUBPageWrapper p = curCh.GetPage(current.pageIndex, er);
            if (p == null || er.ret != 0) {
               current.chapterIndex++;
               current.pageIndex = 1;
            }
         }
      }
   }

   private boolean isAtEnd() {
      boolean end = false;
      EPUBChapterWrapper cp = searcher.getChapter(current.chapterIndex);

      // Only the last chapter or a later index can be the end; there, the end is reached when the
      // chapter is missing or has no next page.
      if (current.chapterIndex >= searcher.document.GetChapterCount()) {
         if (cp == null) {
            end = true;
         } else {
            EbParseLayoutResult er = new EbParseLayoutResult();
            EPUBPageWrapper np = cp.GetPage(current.pageIndex + 1, er);
            if (np == null || er.ret != 0) {
               end = true;
            }
         }
      }

      return end;
   }

   final boolean isAtStart() {
      return current.chapterIndex == start.chapterIndex
            && current.pageIndex == start.pageIndex;
   }

   public boolean isAtPageStart() {
      return advanceCount == 0;
   }

   public void countStep() {
      advanceCount++;
   }

   public void resetCount() {
      advanceCount = 0;
   }

   public boolean isFinished() {
      return finished;
   }

   public void advance() {
      if (finished) {
AppLog.verbose("EPUBReflowSearcher", "cann't advance!");
      } else {
         advancePosition();

         // Returning to the start position ends the traversal; later advance calls only log.
         if (this.isAtStart()) {
            finished = true;
         }
      }
   }
}
