/*
 * Reflowed page position: chapter and page numbers, paragraph and element indices, scale and zoom;
 * toString prints four of them.
 */
package com.galvovex.apabikit.view.epub;

import com.galvovex.cebxkit.CxFlowRenderResult;

public class RenderPosition extends CxFlowRenderResult {
    public float reflowScale;
    public int paraIndex;
    public int elemIndex;
    public int pageNo;
    public float zoom;
    public int chapterNo;

    @Override
    public String toString() {
        return "mCurChapterNo:" + chapterNo + " mCurPageNo:" + pageNo + " mParaIndex:" + paraIndex + " mElemIndex:" + elemIndex;
    }
}
