/*
 * Draws filled highlight rectangles over a reflow view for the current search result and drives
 * the page controller to show it. The constructor registers the object as the view's overlay
 * listener. highlightResult converts a result's rects to screen rects, stores them and sets the
 * view's chapter and page, then redraws and either reloads or scrolls. draw paints whatever rects
 * are stored, and clearHighlights or detachView empty or unregister them and reload the page.
 */
package com.galvovex.apabikit.view.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.Overlay;
import com.galvovex.apabikit.view.area.HighlightColors;
import com.galvovex.apabikit.view.epub.EpubReflowView;
import com.galvovex.apabikit.view.epub.RenderPosition;
import com.galvovex.apabikit.view.pagerender.PageController;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

public class FindResultHighlighter implements Overlay {

   private EpubReflowView view = null;
   private PageController controller = null;
   /**
    * Screen-space Rect objects painted by draw; null until the first highlightResult call, which
    * creates or clears it.
    */
   private ArrayList rects = null;
   private int pageIndex = 0;
   /**
    * Chapter of the last highlighted result; highlightResult compares the new chapter with it to
    * choose between reloading and scrolling.
    */
   private int chapterIndex = 0;

   private boolean enabled = false;
   private RenderPosition position = null;

   public FindResultHighlighter(PageController api, EpubReflowView v) {
      view = v;
      controller = api;

      if (view == null) {
AppLog.error("EPUBReflowViewFindResultHighlighter",
               "no fixed view to decorate, null pointer!");
      } else {
         // Registers this overlay so the view calls draw when it renders.
         view.setListener(this);
      }
   }

   private void logNullView() {
AppLog.error("EPUBReflowViewFindResultHighlighter", "Null Pointer !!!");
   }

   public void clearHighlights() {
      if (rects != null) {
         rects.clear();
      }

      if (view != null) {
         // The reload makes the view repaint without the cleared rects.
         controller.reloadPage();
      }
   }

   public void attachView() {
      enabled = false;

      if (view != null) {
         enabled = true;

         position = (RenderPosition) view.getRenderResult();
      }
   }

   public void detachView(boolean freshPage) {
      if (view == null) {
         logNullView();
      } else {
         view.setListener((Overlay) null);

         controller.reloadPage();
      }
   }

   private ArrayList copyRects(ArrayList list) {
      ArrayList r = new ArrayList();
      for (CommonRect rect : (ArrayList<CommonRect>) list) {
         r.add(new CommonRect(rect));
      }

      return r;
   }

   public void highlightResult(int chapterIndex, int pageIndex, CommonSearchResult result) {
      // The previous highlight is dropped even when the new result turns out empty, so a bad
      // result leaves nothing highlighted.
      if (rects == null) {
         rects = new ArrayList();
      } else {
         rects.clear();
      }

      if (result.rects.isEmpty() || view == null) {
AppLog.error("EPUBReflowViewFindResultHighlighter",
               "null or empty rects, or view not set!");
         return;
      }

      // Computed before the field is overwritten: last chapter 3 and new chapter 5 give 2, so the
      // controller scrolls instead of reloading.
      int cdistance = chapterIndex - this.chapterIndex;
      this.chapterIndex = chapterIndex;
      this.pageIndex = pageIndex;
      view.setChapterNo(this.chapterIndex);
      view.setPageNo(this.pageIndex);
      view.applyRenderOption(1);

      // Converts copies of the result rects to screen coordinates, using the chapter, page and
      // render option just set on the view.
      ArrayList list = copyRects(result.rects);
      for (CommonRect rect : (ArrayList<CommonRect>) list) {
         Rect r = view.toScreenRect(rect);
         rects.add(r);
      }

      controller.redraw();

      // Same chapter: just reload; otherwise move to the result's chapter and page.
      if (cdistance == 0) {
         controller.reloadPage();
      }

      if (cdistance != 0) {
         controller.scrollBy(chapterIndex, this.pageIndex);
      }
   }

   @Override
   public void draw(Canvas canvas) {
      if (rects == null || rects.isEmpty() == true) {
         return;
      }

      // A Paint is created on each draw call, filled with the shared highlight colour.
      Paint paint = new Paint();
      paint.setColor(HighlightColors.HIGHLIGHT_FILL_COLOR);

      for (Rect rect : (ArrayList<Rect>) rects) {
         canvas.drawRect(rect, paint);
      }
   }

   public void setPosition(RenderPosition position) {
      this.position = position;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public RenderPosition getPosition() {
      return position;
   }

   public void scrollToPosition(RenderPosition r) {
      // Only positions whose chapter and page numbers are both above zero are scrolled to; null or
      // zero positions are ignored.
      if (r != null && r.chapterNo > 0 && r.pageNo > 0) {
         controller.scrollBy(r.chapterNo, r.pageNo);
      }
   }
}
