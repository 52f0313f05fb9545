/*
 * Runs an incremental text search over an EPUB document, page by page, and lets callers step
 * forward and backward through the hits. start resets state and builds a SearchTraversal from the
 * starting chapter and page. searchPages and advanceSearch walk that traversal and store each page
 * with matches as a ChapterMatches group in results. currentGroup and currentResult form a cursor
 * into those groups: the next and previous calls read it and move it only when commit is true, and
 * hasNextMatch searches further pages on demand. finished records that the traversal has wrapped
 * back to its start.
 */
package com.galvovex.apabikit.view.search;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

public class ReflowSearcher {

   EPUBDocWrapper document = null;
   private CommonSearchOption searchOption = null;
   /**
    * Groups of hits in the order their pages were found, one ChapterMatches per page that returned
    * matches.
    */
   private ArrayList results = new ArrayList();
   /**
    * Cursor: currentGroup indexes results, currentResult indexes the hit within that group.
    */
   private int currentGroup = 0;
   private int currentResult = 0;
   /**
    * Set once a search pass reaches the end of the traversal without finding another page with
    * hits.
    */
   private boolean finished = false;
   /**
    * Page walk created by start; the search methods need start to have run first.
    */
   private SearchTraversal progress = null;
   private boolean debug = false;
   private boolean started = false;

   EPUBChapterWrapper getChapter(int chapter) {
      EPUBChapterWrapper c = document.GetChapter(chapter);
      return c == null ? null : c;
   }

   /**
    * Chapter numbers run from 1 to the chapter count inclusive; every chapter except chapterNo is
    * cleared with Clear(false).
    */
   private void clearChaptersExcept(int chapterNo) {
      int i;
      for (i = 1; i <= document.GetChapterCount(); i++) {
         if (i == chapterNo) {
            continue;
         }

         EPUBChapterWrapper chapter = document.GetChapter(i);
         if (chapter != null) {
            chapter.Clear(false);
         }
      }
   }

   private void logRects(ArrayList list) {
      int count = list.size();
      for (int i = 0; i < count; i++) {
         ArrayList rects = ((CommonSearchResult) list.get(i)).rects;
         for (int j = 0; j < rects.size(); j++) {
            CommonRect r = (CommonRect) rects.get(j);
AppLog.verbose("Rect", Integer.toString((int) r.left) + " " + Integer.toString((int) r.top)
                  + " " + Integer.toString((int) r.right) + " " + Integer.toString((int) r.bottom));
         }
      }
   }

   // Logs how many trailing results repeat those of the last stored page; logs nothing on a mismatch.
   private void logRepeated(ArrayList list) {
      if (results == null || results.isEmpty()) {
         return;
      }

      ArrayList previousResults = ((ChapterMatches) results.get(results.size() - 1)).results;
      int num = 0;
      // Compares from the end of both lists, for at most as many items as the shorter list holds;
      // sizes 4 and 2 compare two pairs.
      int s = previousResults.size() < list.size() ? previousResults.size() : list.size();
      int size1 = previousResults.size();
      int size2 = list.size();

      for (int i = 0; i < s; i++) {
         // Reference comparison, so only entries that are the same objects count as repeated.
         if (previousResults.get(size1 - 1 - i) != list.get(size2 - 1 - i)) {
            return;
         }

         num++;
      }

      AppLog.error("EPUBReflowSearcher", "Repeated num : " + Integer.toString(num));
   }

   /**
    * Returns null instead of throwing when either index lies outside the stored groups or hits.
    */
   private SearchMatch makeHit(int index1, int index2) {
      if (index1 < 0 || index1 >= results.size()) {
         return null;
      }

      ChapterMatches g = (ChapterMatches) results.get(index1);
      if (index2 < 0 || index2 >= g.results.size()) {
         return null;
      }

      return new SearchMatch((CommonSearchResult) g.results.get(index2), g.chapterIndex,
            g.pageIndex);
   }

   /**
    * Builds a new list holding the same result objects, so the stored group has its own list
    * object.
    */
   private ArrayList copyResults(ArrayList list) {
      ArrayList l = new ArrayList();
      int size = list.size();
      for (int i = 0; i < size; ++i) {
         l.add((CommonSearchResult) list.get(i));
      }

      return l;
   }

   private ChapterMatches currentGroup() {
      return results == null ? null : (currentGroup >= 0 && currentGroup < results.size() ? (ChapterMatches) results.get(currentGroup) : null);
   }

   /**
    * True when the cursor points at an existing hit; with results null, only the initial cursor
    * 0,0 counts as valid.
    */
   private boolean hasValidPosition() {
      if (results != null) {
         if (currentGroup >= 0 && currentGroup < results.size()) {
            ChapterMatches g = (ChapterMatches) results.get(currentGroup);
            if (currentResult >= 0 && currentResult < g.results.size()) {
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return currentGroup == 0 && currentResult == 0;
      }
   }

   /**
    * Returns true when one more page with hits was stored. Returns false without searching if
    * start has not created a traversal, and sets finished only when searchPages fails.
    */
   private boolean searchUntilFound(CommonSearchOption option) {
      if (progress != null) {
         if (debug)
AppLog.error("Searching", "is searching " + option.pattern);
         if (!searchPages(option)) {
            finished = true;
            return false;
         } else {
            return true;
         }
      }

      return false;
   }

   /**
    * Walks forward past the traversal's current page, which the last search step already searched;
    * a fresh traversal starts with its start page. It stores one group for the first page that
    * returns a non-empty list and returns true. It returns false once the traversal wraps back to
    * its start.
    */
   private boolean searchPages(CommonSearchOption option) {
      if (document.GetChapterCount() == 0) {
         progress.finished = true;
         return false;
      }

      // On the first step the start page itself is searched, so only the step counter moves;
      // afterwards the traversal advances past the page already searched.
      if (progress.isAtPageStart()) {
         progress.countStep();
      } else {
         progress.advance();
      }
      while (!progress.isFinished()) {
         int currentChapter = progress.current.chapterIndex;
         EPUBChapterWrapper c = getChapter(currentChapter);
         // A missing chapter is skipped; pageIndex is reset before advancing.
         if (c == null) {
            progress.current.pageIndex = 0;
            progress.advance();
            continue;
         }

         EbParseLayoutResult er = new EbParseLayoutResult();
         EPUBPageWrapper page = c.GetPage(progress.current.pageIndex, er);
         // A page that fails to lay out is skipped rather than ending the search.
         if (page == null || er.ret != 0) {
            progress.advance();
            continue;
         }

         ArrayList list = page.FindTextInPage(option);
         if (list != null && !list.isEmpty()) {
            if (debug)
AppLog.debug("Num of result", Integer.toString(list.size()));
            if (debug) {
               logRepeated(list);
            }

            if (debug) {
               logRects(list);
            }

            ChapterMatches cm = new ChapterMatches(this, progress.current.chapterIndex,
                  progress.current.pageIndex, copyResults(list));
            results.add(cm);
            // Clears the page's own search state after its results are copied into the group.
            page.ClearSearchResult();
            return true;
         } else {
            progress.advance();
         }
      }

      return false;
   }

   /**
    * Like hasValidPosition, but checks only the group index.
    */
   private boolean indexInRange() {
      if (results == null) {
         return currentGroup == 0;
      } else {
         return currentGroup >= 0 && currentGroup < results.size();
      }
   }

   /**
    * Runs the first search step lazily when nothing is stored yet. Returns false when no hit
    * exists or start has not supplied an option.
    */
   private boolean ensureResults() {
      if (results.isEmpty()) {
         if (searchOption == null) {
AppLog.error("EPUBReflowSearcher", "not inited!");
         } else {
            if (!searchUntilFound(searchOption)) {
               finished = true;
            }

            if (results.isEmpty()) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Relies on hasNextMatch, which may itself search more pages. Example: group 0 holds 3 hits and
    * the cursor is at hit 2, so the next hit is hit 0 of group 1.
    */
   private SearchMatch nextHit(boolean commit) {
      if (!hasNextMatch()) {
         return null;
      }

      ChapterMatches g = (ChapterMatches) results.get(currentGroup);
      if (currentResult < g.results.size() - 1) {
         int nr = currentResult + 1;
         if (commit) {
            currentResult = nr;
         }

         return new SearchMatch((CommonSearchResult) g.results.get(nr), g.chapterIndex,
               g.pageIndex);
      } else {
         int ng = currentGroup + 1;
         // hasNextMatch returned true with the cursor on the group's last hit, so group ng exists.
         ChapterMatches cm = (ChapterMatches) results.get(ng);
         if (commit) {
            currentGroup = ng;
            currentResult = 0;
         }

         return new SearchMatch((CommonSearchResult) cm.results.get(0), cm.chapterIndex,
               cm.pageIndex);
      }
   }

   public SearchMatch nextMatch(boolean commit) {
      // Searches one more page only when no stored hit lies beyond the cursor and the traversal is
      // not finished.
      if (!this.hasNextInSearch() && !this.finished) {
         if (!this.searchUntilFound(this.searchOption)) {
            this.finished = true;
         }
      }

      if (this.debug) {
         int i;
         for (i = 0; i < this.results.size(); i++) {
            System.out.println(Integer.toString(i)
                  + "th num : "
                  + Integer.toString(((ChapterMatches) this.results.get(i)).results
                        .size()));
         }

AppLog.debug(Integer.toString(this.currentGroup),
               Integer.toString(this.currentResult) + ", total");
      }

      return this.nextHit(commit);
   }

   /**
    * Frees the layout data of every other chapter and drops all stored groups.
    */
   public void clearResults(int excepChapterNo) {
      clearChaptersExcept(excepChapterNo);

      if (results != null) {
         results.clear();
      }
   }

   /**
    * Must run before any search: it replaces the document, resets the cursor and flags, and clears
    * stored groups.
    */
   public void start(int chapterIndex, int pageIndex, EPUBDocWrapper doc, CommonSearchOption option) {
      document = doc;
      int chapterCount = document.GetChapterCount();
      progress = new SearchTraversal(this, chapterIndex, pageIndex, chapterCount);
      currentGroup = 0;
      currentResult = 0;
      finished = false;
      this.searchOption = option;
      started = false;
      this.clearResults(chapterIndex);
   }

   /**
    * Searches exactly one page per call and stores a group when it has hits, returning true only
    * in that case. Unlike searchPages, it does not loop past pages that fail.
    */
   public boolean advanceSearch() {
      // Once the traversal has wrapped, the step counter is reset and the search is marked
      // finished.
      if (progress.isFinished()) {
         finished = true;
         progress.resetCount();
      } else {
         EbParseLayoutResult er;
         EPUBPageWrapper page = null;

         // The first call searches the start page without advancing; later calls advance first.
         if (progress.isAtStart() && progress.isAtPageStart()) {
            progress.countStep();
            int current = progress.current.chapterIndex;
            EPUBChapterWrapper c = getChapter(current);
            if (c == null) {
               progress.advance();
               return false;
            }

            er = new EbParseLayoutResult();
            page = c.GetPage(progress.current.pageIndex, er);
            if (page == null || er.ret != 0) {
               progress.advance();
               return false;
            }
         } else {
            progress.advance();
            int currentChapter = progress.current.chapterIndex;
            EPUBChapterWrapper c = getChapter(currentChapter);
            if (c == null) {
               return false;
            }

            er = new EbParseLayoutResult();
            page = c.GetPage(progress.current.pageIndex, er);
            if (page == null || er.ret != 0) {
               return false;
            }
         }

         ArrayList list = page.FindTextInPage(searchOption);
         if (list == null) {
            return false;
         } else if (list.isEmpty()) {
AppLog.error("EPUBReflowSearcher", "empty list returned by kernel!");
            return false;
         } else {
            if (debug)
AppLog.debug("EPUBReflowSearcher", "Num of result", list.size());
            if (debug) {
               logRepeated(list);
            }

            if (debug) {
               logRects(list);
            }

            ChapterMatches cm = new ChapterMatches(this, progress.current.chapterIndex,
                  progress.current.pageIndex, copyResults(list));
            results.add(cm);
            page.ClearSearchResult();

            return true;
         }
      }

      return false;
   }

   public boolean isEmpty() {
      return results == null || results.isEmpty();
   }

   /**
    * Example: cursor at group 2, hit 0 moves to the last hit of group 1; cursor at group 2, hit 3
    * moves to hit 2 of group 2.
    */
   public SearchMatch previousMatch(boolean commit) {
      if (!this.hasPrevious()) {
         return null;
      } else if (this.currentResult > 0) {
         ChapterMatches g = this.currentGroup();
         int nr = this.currentResult - 1;
         if (commit) {
            this.currentResult = nr;
         }

         return new SearchMatch((CommonSearchResult) g.results.get(nr),
               g.chapterIndex, g.pageIndex);
      } else {
         int ng = this.currentGroup - 1;
         ChapterMatches cm = (ChapterMatches) this.results.get(ng);
         ArrayList nr = cm.results;
         // Groups are only added for non-empty lists, so a stored group is expected to hold at
         // least one hit.
         if (nr.size() == 0) {
AppLog.error("EPUBReflowSearcher", "index not right! this will cause disaster!");
            return null;
         } else {
            int result = nr.size() - 1;
            if (commit) {
               this.currentGroup = ng;
               this.currentResult = result;
            }

            return new SearchMatch((CommonSearchResult) nr.get(result),
                  cm.chapterIndex, cm.pageIndex);
         }
      }
   }

   public boolean isStarted() {
      return started;
   }

   /**
    * Marks the search as started and returns the very first stored hit, searching once if nothing
    * is stored yet.
    */
   public SearchMatch firstMatch() {
      if (hasNoResults()) {
         return null;
      }

      started = true;
      return makeHit(0, 0);
   }

   public boolean isFinished() {
      return this.finished;
   }

   public boolean hasNoResults() {
      return !ensureResults();
   }

   /**
    * Looks only at hits already stored; unlike hasNextMatch, it never searches further pages.
    */
   public boolean hasNextInSearch() {
      if (results != null && !(results.isEmpty())) {
         if (!indexInRange()) {
AppLog.error("EPUBReflowSearcher", "index error haveNextSofar!");
AppLog.error("Indexes",
                  Integer.toString(results.size()) + " size : index "
                        + Integer.toString(currentGroup));
            return false;
         } else if (currentGroup < results.size() - 1) {
            return true;
         }

         ChapterMatches g = (ChapterMatches) results.get(currentGroup);
         return currentResult < g.results.size() - 1;
      } else {
         return false;
      }
   }

   /**
    * When the cursor is on the last stored hit, this searches one more page and checks again, so
    * the call may add a group.
    */
   public boolean hasNextMatch() {
      if (results == null || results.isEmpty()) {
         return false;
      }

      if (!hasValidPosition()) {
AppLog.error("EPUBReflowSearcher", "index error haveNext!");
         return false;
      }

      if (currentGroup < results.size() - 1) {
         return true;
      } else if (currentGroup == results.size() - 1) {
         ChapterMatches g = (ChapterMatches) results.get(currentGroup);
         if (currentResult < g.results.size() - 1) {
            return true;
         } else {
            searchUntilFound(searchOption);

            if (currentGroup < results.size() - 1) {
               return true;
            } else if (currentGroup == results.size() - 1) {
               g = (ChapterMatches) results.get(currentGroup);
               return currentResult < g.results.size() - 1;
            } else {
AppLog.error("EPUBReflowSearcher", "index out of bound!");
               return false;
            }
         }
      } else {
AppLog.error("EPUBReflowSearcher", "index out of bound!");
         return false;
      }
   }

   /**
    * True unless the cursor is at the first hit of the first group.
    */
   public boolean hasPrevious() {
      if (results == null || results.isEmpty()) {
         return false;
      }

      if (!hasValidPosition()) {
AppLog.error("EPUBReflowSearcher", "index error havePrevious!");
         return false;
      }

      if (currentGroup > 0) {
         return true;
      }

      if (currentResult > 0) {
         return true;
      }

      return false;
   }
}
