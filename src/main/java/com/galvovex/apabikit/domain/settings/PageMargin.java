/*
 * Holds four page margins: left and right are stored exactly as given, while top and bottom always
 * have MIN_TOP_BOTTOM_MARGIN added when they are written.
 */
package com.galvovex.apabikit.domain.settings;

public class PageMargin extends SettingsBaseInfo {
    private int mLeftPageMargin   = 10;
    private int mRightPageMargin  = 10;
    private int mTopPageMargin    = MIN_TOP_BOTTOM_MARGIN + 10;
    private int mBottomPageMargin = MIN_TOP_BOTTOM_MARGIN + 10;
    
    public int getBottom() {
        return mBottomPageMargin;
    }

    public int getLeft() {
        return mLeftPageMargin;
    }

    public int getRight() {
        return mRightPageMargin;
    }

    public int getTop() {
        return mTopPageMargin;
    }

    public void setBottom(int bottomPageMargin) {
        // The offset is added on write, so the getter does not return the argument: with the
        // minimum of 38, setBottom(0) makes getBottom() return 38.
        mBottomPageMargin = MIN_TOP_BOTTOM_MARGIN + bottomPageMargin;
    }

    public void setLeft(int leftPageMargin) {
        mLeftPageMargin = leftPageMargin;
    }

    public void setRight(int rightPageMargin) {
        mRightPageMargin = rightPageMargin;
    }

    public void setTop(int TopPageMargin) {
        // Works like setBottom: setTop(5) stores 43 with the minimum of 38, so passing a getTop()
        // result back in adds the offset twice.
        mTopPageMargin = MIN_TOP_BOTTOM_MARGIN + TopPageMargin;
    }
    
    public static int MIN_TOP_BOTTOM_MARGIN = 38;
}
