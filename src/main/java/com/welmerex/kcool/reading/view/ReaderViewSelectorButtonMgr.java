/*
 * Manages the floating popup shown over selected text in the reading screen. Both constructors
 * inflate one layout holding several button panels and add it to a container supplied by the
 * activity's menu manager. prepareLayout chooses the primary panel for a selection type and
 * records it in mReturnType. showLayoutToShade then places the container above or below the
 * selection, with a pointer arrow, and makes it visible. Button listeners store a numeric click id
 * in mClickedId and either open a secondary panel (annotation styles or a color grid), whose back
 * button returns to the mReturnType panel, or pass the id to onMenuItemClicked, which runs the
 * matching scene action.
 */
package com.welmerex.kcool.reading.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.reading.ReadingActivity;
import com.welmerex.kcool.reading.util.ClipboardUtil;
import com.welmerex.kcool.reading.util.WirelessNetworkChecker;
import com.welmerex.kcool.reading.view.annotation.NoteActivity;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.domain.settings.SettingsInfo;

/**
 * 阅读状态下选择文本高亮需要显示的编辑框
 *
 */
public class ReaderViewSelectorButtonMgr {
    /**
     * Selector types, passed to prepareLayout as flagId; the chosen value is kept in mReturnType
     * so the back button and getVisibleLayout know which primary panel belongs to the current
     * selection.
     */
    public final static int SELECTOR_TPYE_NORMAL = 1;
    public final static int SELECTOR_TPYE_TEXT_NULL = 2;
    public final static int SELECTOR_TPYE_TEXT_EDIT_ANNOTATION = 3;

    public final static int SECOND_CLICK_TPYE_COLOR = 1;
    public final static int SECOND_CLICK_TPYE_ANNOTATION = 2;

    /**
     * Fallback popup height in pixels, used by getLayoutHeight while the current panel has not
     * been measured (height 0 or less).
     */
    public static final int LAYOUT_HEIGHT = 80;

    public static final int ITEM_LAYOUT_WIDTH = 60;

    /**
     * Fallback size returned by both getViewWidth and getViewHeight when no activity is set.
     */
    public static final int LAYOUT_WIDTH = 320;

    /**
     * Derived value: 80 - 30 = 50.
     */
    public static final int LAYOUT_HEIGHT_ADD_SHARE = LAYOUT_HEIGHT - 30;
    /**
     * Holds the id of the last button pressed; getVisibleLayout treats 22 as the annotation panel
     * and 31 as the color grid.
     */
    private int mClickedId = 0; // 二级菜单中被选中的ID
    /**
     * Selector type from the most recent prepareLayout call, used to pick the primary panel to
     * return to.
     */
    private int mReturnType = 0;
    /**
     * Panel currently in use; it stays set after hideAll, so showCurLayout can show the same panel
     * again.
     */
    private View mCurrentView = null;

    private ReadingActivity mReaderViewActivity = null;
    private ApabiKitScene scene = null;
    /**
     * Container owned by the menu manager; this class adds its inflated layout as a child and
     * moves the container itself through its layout params.
     */
    private RelativeLayout mSelectorLayoutContainer = null;
    /**
     * 标注，阅读状态时的选择编辑框布局
     */
    private RelativeLayout mSelectorLayout = null;
    /**
     * Wrapper that setCurrentLayoutVisible hides while the annotation panel or the share-choice
     * view is current and shows otherwise.
     */
    private RelativeLayout mExtraLayoutContainer = null;
    /**
     * 编辑框下显示箭头
     */
    private ImageView mBottomTriangle = null;
    private ImageView mTopTriangle = null;
    /**
     * Last popup position; every setLayoutPosition overload records mPosY so secondary panels open
     * at the same height, while mPosX is set only by getPosX.
     */
    private int mPosX, mPosY;

    private String mSelectedText = null;
    private String mSelectedTitle = null;

    // 普通文本选中编辑框
    private RelativeLayout mSelectorNormalLayout = null;
    private Button mSelectorNormalCopy = null;
    private Button mSelectorNormalAnnotation = null;
    private Button mSelectorNormalNote = null;
    private Button mSelectorNormalSearch = null;

    // 空白文本选中编辑框
    private RelativeLayout mSelectorNullTextLayout = null;
    private Button mSelectorNullTextCopyAll = null;
    private Button mSelectorNullTextShare = null;

    // 标注之后所要显示的编辑框
    private RelativeLayout mSelectorTextHighLightLayout = null;
    private Button mSelectorHighLightColor = null;
    private Button mSelectorHighLightShare = null;
    private Button mSelectorHighLightDeleteAnnotation = null;

    // 标注编辑框
    private RelativeLayout mSelectorAnnotationLayout = null;
    private Button mBtnAnnotationHightLight = null;
    private Button mBtnAnnotationDeleteLine = null;
    private Button mBtnAnnotationUnderLine = null;

    // 微博选择view
    private RelativeLayout mWeiboChoicesContainer = null;
    private Button mShareToSina = null;
    private Button mShareToQQ = null;

    // 标注颜色等载体view
    private RelativeLayout mGridViewContainer = null;
    private GridView mGridView = null;
    /**
     * Recreated on every prepareLayoutSelectorColor call, so its adapter type always matches the
     * grid currently shown.
     */
    private ColorAdapter mColorAdapter = null;

    /**
     * 初始化编辑状态时的标注编辑框view
     *
     * @param readingActivity 阅读状态界面
     */
    public ReaderViewSelectorButtonMgr(ReadingActivity readingActivity) {
        // Takes the selected text from the scene when one exists; otherwise mSelectedText stays
        // null.
        mReaderViewActivity = readingActivity;
        scene = readingActivity.getScene();
        if (mReaderViewActivity.getScene() != null) {
            mSelectedText = mReaderViewActivity.getScene().getCurSelectedText();
        }

        // The field is always null in a new instance, so this block inflates the layout on every
        // construction.
        if (mSelectorLayout == null) {
            // 加载布局文件,编辑标注时的布局
            mSelectorLayout = (RelativeLayout) mReaderViewActivity
                    .getLayoutInflater().inflate(
                            R.layout.reader_reading_mode_txt_selector_layout,
                            null);
            // The outer wrapper is used as the extra container, the view toggled by
            // setCurrentLayoutVisible.
            mExtraLayoutContainer = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_relative_layout_contain_all);
            mBottomTriangle = (ImageView) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_bottom_triangle);
            mTopTriangle = (ImageView) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_top_triangle);
        }
        // The container comes from the menu manager, and each instance appends its own inflated
        // copy to it.
        mSelectorLayoutContainer = readingActivity.getMenuManager()
                .getmSelectorLayout();

        if (mSelectorLayout != null)
            mSelectorLayoutContainer.addView(mSelectorLayout);
    }

    /**
     * 构造方法，种类ID 消息，还有所选的文本
     *
     * @param readingActivity 阅读状态界面
     * @param selectedText    选中的文本
     * @param flagID          文本随之的类型
     */
    public ReaderViewSelectorButtonMgr(ReadingActivity readingActivity,
                                       String selectedText, int flagID) {
        mReaderViewActivity = readingActivity;
        scene = readingActivity.getScene();
        // Uses the caller's text instead of reading it from the scene.
        mSelectedText = selectedText;
        if (mSelectorLayout == null) {
            // 加载布局文件.
            mSelectorLayout = (RelativeLayout) mReaderViewActivity
                    .getLayoutInflater().inflate(
                            R.layout.reader_reading_mode_txt_selector_layout,
                            null);
            // Here the extra container is the buttons view rather than the outer wrapper, so which
            // view setCurrentLayoutVisible toggles depends on the constructor used.
            mExtraLayoutContainer = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons);
            mBottomTriangle = (ImageView) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_bottom_triangle);
            mTopTriangle = (ImageView) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_top_triangle);
        }
        mSelectorLayoutContainer = readingActivity.getMenuManager()
                .getmSelectorLayout();

        if (mSelectorLayout != null)
            mSelectorLayoutContainer.addView(mSelectorLayout);
    }

    /**
     * True once a prepare method has set mCurrentView, or when getVisibleLayout finds a visible
     * panel for mReturnType.
     */
    public boolean isReadyForShowCurLayout() {
        return (getCurrentLayout() != null);
    }

    /**
     * Shows the current panel and the container without moving them; position must be set first
     * with setLayoutPosition or showLayoutToShade.
     */
    public void showCurLayout() {
        setCurrentLayoutVisible();
    }

    /*
     * 玻璃点击处理方法
     */
    public void onClick() {
        hideAll();
    }

    public void onKeyCodeBack() {
        hideAll();
    }

    /**
     * Page turns, the back key and a tap on the glass all dismiss the popup the same way.
     */
    public void doNext() {
        hideAll();
    }

    public void doPrevious() {
        hideAll();
    }

    /**
     * Hides the panel, the extra container and the outer container; mCurrentView is left set, so a
     * later showCurLayout brings back the same panel.
     */
    public void hideAll() {
        setCurrentLayoutInvisible();
        if (mSelectorLayoutContainer != null) {
            mSelectorLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the result; the lookup runs only while mCurrentView is null.
     */
    public View getCurrentLayout() {
        if (mCurrentView == null) {
            mCurrentView = getVisibleLayout();
        }
        return mCurrentView;
    }

    public RelativeLayout getCurrentLayoutParent() {
        return mSelectorLayoutContainer;
    }

    /**
     * 返回该编辑框的高度
     *
     * @return 编辑框的高度
     */
    public int getLayoutHeight() {
        // Before the first layout pass getHeight returns 0, so an unmeasured panel counts as 80 px
        // tall; a measured 96 px panel returns 96.
        int ret = LAYOUT_HEIGHT;
        if (mCurrentView != null) {
            ret = mCurrentView.getHeight();
            if (ret <= 0)
                ret = LAYOUT_HEIGHT;
        }
        return ret;
    }

    /**
     * 返回该编辑框的宽度
     *
     * @return 编辑框的宽度
     */
    public int getLayoutWidth() {
        // Unlike the height, the fallback is the reading view's width rather than a fixed number,
        // so an unmeasured panel counts as spanning the whole view.
        int ret = getViewWidth();

        if (mCurrentView != null) {
            int rets = mCurrentView.getWidth();
            if (rets > 0)
                ret = rets;
        }

        return ret;
    }

    /**
     * 阅读状态下编辑框是否正在显示
     *
     * @return 显示状态
     */
    public boolean isMenuShowing() {
        // Showing means the panel and its parent container are both VISIBLE; hideAll hides both,
        // so either one alone is enough to report false.
        View currentView = getCurrentLayout();
        RelativeLayout currentLayoutParent = getCurrentLayoutParent();

        return ((currentView != null) && (currentLayoutParent != null)
                && (currentView.getVisibility() == View.VISIBLE) && (currentLayoutParent
                .getVisibility() == View.VISIBLE));
    }

    /*
     * PUBLIC METHOD.
     */
    public void showLayoutToShade(int startPositionY, int endPositionY) {
        // Passing -1 as X skips horizontal centering; the Y-only placement gives the container a
        // left margin of 0.
        setMenuPosition(-1, startPositionY, endPositionY);

        showCurLayout();
    }

    /**
     * 自动调节编辑框的显示位置，主要显示在选择文本的上面或是下面
     *
     * @param middlePositionX 居中的X
     * @param startPositionY  上部Y
     * @param endPositionY    下部Y
     */
    private void setMenuPosition(int middlePositionX, int startPositionY,
                                 int endPositionY) {
        // Tries above the selection first, then below, then centered on it. With a layout height
        // of 80, start 300 gives posY 170 and a bottom arrow. Start 100, end 140 and view height
        // 800 give -30; since 140 + 50 + 80 + 60 = 330 <= 800, posY becomes 190 with a top arrow.
        // When neither fits, posY is the middle of the selection and no arrow shows.
        int layoutHeight = getLayoutHeight();
        boolean bShowTriangle = true;
        int viewHeight = getViewHeight();

        int posY = startPositionY;
        boolean shouldSetTop = false;

        // 默认显示在选择文字的上方，如果无法显示，尝试显示在选择文字的下方，仍无法显示则居中且不显示箭头
        posY = startPositionY - 50 - layoutHeight;
        // Placing below also needs 60 px of room under the popup, beyond the 50 px gap.
        if ((posY + 0) < 0 && (endPositionY + 50 + layoutHeight + 60) <= viewHeight) {
            posY = endPositionY + 50;
            shouldSetTop = true;
        } else {
            if ((posY + 0) < 0) {
                // Centers the popup on the selection's vertical midpoint; the shift by one halves
                // the sum.
                posY = (startPositionY + endPositionY - layoutHeight + 0) >> 1;
                bShowTriangle = false;
                shouldSetTop = true;
            }
        }
        // A position that is still negative or runs past the bottom is replaced by the
        // screen-centered position.
        posY = getCorrectedMenuYPos(posY, true);

        if (middlePositionX == -1) {
            // shouldSetTop means the popup sits below or over the selection, so the arrow is drawn
            // on top; the inverted flag chooses a bottom arrow only when the popup is above.
            setLayoutPosition(posY, bShowTriangle, !shouldSetTop);
        } else {
            // 根据选择文字居中的方式调节显示编辑框的X轴
            int viewWidth = getViewWidth();
            int layoutWidth = getLayoutWidth();
            // Centers the popup on the selection's midpoint, with a left margin of at least 20 px.
            int posX = (middlePositionX - (layoutWidth >> 1));
            if (posX < 20) {
                posX = 20;
            }
            // If the right edge would come within 20 px of the view's edge, horizontal placement
            // is dropped. With view 720, layout 320 and midpoint 600: posX is 440, 440 + 320 = 760
            // >= 700, so the Y-only overload is used.
            if ((posX + layoutWidth) >= (viewWidth - 20)) {
                setLayoutPosition(posY, bShowTriangle, !shouldSetTop);
            } else {
                setLayoutPosition(posX, posY, bShowTriangle, !shouldSetTop);
            }
        }
    }

    public void showLayoutToShade(Rect mSelectedRect) {
        // Centers on the rectangle's horizontal midpoint and uses its top and bottom as the
        // vertical range to avoid.
        int middleXPos = ((mSelectedRect.right + mSelectedRect.left) >> 1);
        int startPositionY = mSelectedRect.top;
        int endPositionY = mSelectedRect.bottom;

        setMenuPosition(middleXPos, startPositionY, endPositionY);

        showCurLayout();
    }

    /**
     * 设置显示的POSY
     *
     * @param startPositionY 当前编辑框的Y位置
     * @param bShowTriangle  是否显示为在选择文字上方或下方
     */
    public void setLayoutPosition(int startPositionY, boolean bShowTriangle) {
        // Always shows one arrow; the caller's flag picks the bottom arrow when true and the top
        // arrow when false.
        setLayoutPosition(startPositionY, true, bShowTriangle);
    }

    /**
     * The second flag only matters when the first is true. Each call builds new params, so any
     * earlier left margin resets to 0; mSelectorLayoutContainer must already be set.
     */
    public void setLayoutPosition(int posY, boolean bShowTriangle,
                                  boolean bShowTriangle2) {
        mPosY = posY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = posY;

        mSelectorLayoutContainer.setLayoutParams(params);

        if (!bShowTriangle) {
            hideBothArrows();
        } else {
            if (bShowTriangle2)
                showTriangleBottom();
            else
                showTriangleTop();
        }
    }

    /**
     * 设置编辑框显示的位置
     *
     * @param posX           编辑框的X位置
     * @param posY           编辑框的Y位置
     * @param bShowTriangle  是否显示箭头
     * @param bShowTriangle2 箭头是否显示在下方
     */
    public void setLayoutPosition(int posX, int posY, boolean bShowTriangle,
                                  boolean bShowTriangle2) {
        // Same as the Y-only overload, but it also sets the left margin; passing false, false
        // places the panel with no arrow.
        mPosY = posY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = posX;
        params.topMargin = posY;

        mSelectorLayoutContainer.setLayoutParams(params);

        if (!bShowTriangle) {
            hideBothArrows();
        } else {
            if (bShowTriangle2)
                showTriangleBottom();
            else
                showTriangleTop();
        }
    }

    /**
     * This overload always shows exactly one arrow, bottom when the flag is true.
     */
    public void setLayoutPosition(int posX, int posY, boolean bShowTriangle2) {
        mPosY = posY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = posX;
        params.topMargin = posY;

        mSelectorLayoutContainer.setLayoutParams(params);
        if (bShowTriangle2)
            showTriangleBottom();
        else
            showTriangleTop();
    }

    /**
     * 预备类型预备编辑框
     *
     * @param flagId         编辑框类型
     * @param showLayout     预备后是否显示
     * @param supportReadings 是否支持编辑标注等操作
     */
    public void prepareLayout(int flagId, boolean showLayout,
                              boolean supportReadings) {
        // Hides the previous panel before switching. An unknown flagId leaves mCurrentView
        // pointing at that hidden panel, so showLayout true shows it again.
        mReturnType = flagId;
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.GONE);

        switch (flagId) {
            case SELECTOR_TPYE_NORMAL: {

                prepareLayoutNormal(supportReadings);

                break;
            }

            case SELECTOR_TPYE_TEXT_NULL: {

                prepareLayoutNullText();

            }
            break;

            case SELECTOR_TPYE_TEXT_EDIT_ANNOTATION: {

                prepareLayoutClickHighLightText();

            }
            break;

            default:
                break;
        }

        if (showLayout)
            setCurrentLayoutVisible();

    }

    /**
     * 获取存在的编辑框
     *
     * @return 存在的编辑框
     */
    private View getVisibleLayout() {
        // Fallback lookup used when mCurrentView is null. It reads the visibility of the panels
        // that belong to mReturnType, so those panel fields must already have been looked up by
        // their prepare methods.
        View ret = null;
        if (mCurrentView != null) {
            ret = mCurrentView;
        } else {
            if (mReturnType == SELECTOR_TPYE_NORMAL) {
                if (mSelectorNormalLayout.getVisibility() == View.VISIBLE)
                    ret = mSelectorNormalLayout;
                else if (mClickedId == 22) {
                    if (mSelectorAnnotationLayout.getVisibility() == View.VISIBLE)
                        ret = mSelectorAnnotationLayout;
                }
            } else if (mReturnType == SELECTOR_TPYE_TEXT_EDIT_ANNOTATION) {
                if (mSelectorTextHighLightLayout.getVisibility() == View.VISIBLE)
                    ret = mSelectorTextHighLightLayout;

            } else if (mReturnType == SELECTOR_TPYE_TEXT_NULL) {
                if (mSelectorNullTextLayout.getVisibility() == View.VISIBLE)
                    ret = mSelectorNullTextLayout;
                else if (mClickedId == 31) {
                    if (mGridViewContainer.getVisibility() == View.VISIBLE)
                        ret = mGridViewContainer;
                }
            }
        }
        return ret;
    }

    public void setReaderViewActivityActivity(ReadingActivity readActivity) {
        mReaderViewActivity = readActivity;
    }

    public void setSelectedText(String selectedText) {
        mSelectedText = selectedText;
    }

    /**
     * true shows only the top arrow and false only the bottom one; the result tells whether the
     * requested arrow exists.
     */
    public boolean showArrow(boolean bShowTriangleTop) {
        return showArrows(bShowTriangleTop, !bShowTriangleTop);
    }

    public void hideBothArrows() {
        showArrows(false, false);
    }

    private void showTriangleBottom() {
        showArrows(false, true);
    }

    private void showTriangleTop() {
        showArrows(true, false);
    }

    /**
     * flag1 controls the top arrow and flag2 the bottom one. A missing arrow view is skipped, and
     * the result is false only when a requested arrow is missing: (true, false) with no top arrow
     * returns false.
     */
    private boolean showArrows(boolean flag1, boolean flag2) {
        boolean ret = false;

        if (mTopTriangle != null) {
            mTopTriangle.setVisibility(flag1 ? View.VISIBLE : View.GONE);

        }
        if (mBottomTriangle != null)
            mBottomTriangle.setVisibility(flag2 ? View.VISIBLE : View.GONE);

        if ((!flag1 || mTopTriangle != null)
                && (!flag2 || mBottomTriangle != null))
            ret = true;
        return ret;

    }

    /**
     * 预备普通编辑框
     *
     * @param supportReadings 是否支持做标记等操作
     */
    private void prepareLayoutNormal(boolean supportReadings) {

        // Views are looked up and listeners attached only on the first call, so the
        // supportReadings value of that first call decides whether the annotation and note buttons
        // are wired and shown. Later calls only make this panel current.
        if (mSelectorNormalLayout == null) {
            mSelectorNormalLayout = ((RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_normal));

            mSelectorNormalCopy = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_normal_button_copy);
            mSelectorNormalCopy.setOnClickListener(mSelectorCopyListener);

            // When supportReadings is false, the annotation and note containers keep the
            // visibility set in the layout file and their buttons get no listeners.
            if (supportReadings) {
                mSelectorNormalAnnotation = (Button) mSelectorLayout
                        .findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation);
                mSelectorNormalAnnotation
                        .setOnClickListener(mSelectorAnnotationListener);

                mSelectorNormalNote = (Button) mSelectorLayout
                        .findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note);
                mSelectorNormalNote.setOnClickListener(mSelectorNoteListener);

                LinearLayout normalNote = (LinearLayout) mSelectorLayout
                        .findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note_container);
                normalNote.setVisibility(View.VISIBLE);
                LinearLayout normalHighlight = (LinearLayout) mSelectorLayout
                        .findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation_container);
                normalHighlight.setVisibility(View.VISIBLE);
            }

            mSelectorNormalSearch = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_button_search);
            mSelectorNormalSearch.setOnClickListener(mSelectorSearchListener);
        }
        mCurrentView = mSelectorNormalLayout;

    }

    /**
     * Copy-all dispatches id 11 (select all in the scene); share goes through the shared share
     * listener.
     */
    private void prepareLayoutNullText() {
        if (mSelectorNullTextLayout == null) {
            mSelectorNullTextLayout = ((RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_null_text));

            mSelectorNullTextCopyAll = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_button_copy_all);
            mSelectorNullTextCopyAll
                    .setOnClickListener(mSelectorNullTextCopyAllListener);

            mSelectorNullTextShare = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_null_text_button_share);
            mSelectorNullTextShare.setOnClickListener(mSelectorShareListener);

        }
        mCurrentView = mSelectorNullTextLayout;
    }

    /**
     * Panel for an existing annotation: the color button opens the grid, share uses the shared
     * listener, and delete dispatches id 34.
     */
    private void prepareLayoutClickHighLightText() {
        if (mSelectorTextHighLightLayout == null) {
            mSelectorTextHighLightLayout = ((RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_text_high_light));

            mSelectorHighLightColor = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_button_color);
            mSelectorHighLightColor
                    .setOnClickListener(mSelectorColorListener);

            mSelectorHighLightShare = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_high_light_button_share);
            mSelectorHighLightShare.setOnClickListener(mSelectorShareListener);

            mSelectorHighLightDeleteAnnotation = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_button_delete_annotation);
            mSelectorHighLightDeleteAnnotation
                    .setOnClickListener(mSelectorDeleteAnnotationListener);
        }
        mCurrentView = mSelectorTextHighLightLayout;
    }


    /**
     * Opened from the normal panel's annotation button. Its buttons dispatch 1, 2 and 3, and its
     * back button restores the mReturnType panel.
     */
    private void prepareLayoutAnnotation() {
        if (mSelectorAnnotationLayout == null) {
            mSelectorAnnotationLayout = ((RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_annotation_buttons_container));

            Button backButton = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_left_back_button);
            backButton.setOnClickListener(mBackButtonListener);

            mBtnAnnotationHightLight = ((Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button));
            mBtnAnnotationHightLight
                    .setOnClickListener(mBtnAnnotationHightLightListener);

            mBtnAnnotationDeleteLine = ((Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_delete_line_button));
            mBtnAnnotationDeleteLine
                    .setOnClickListener(mBtnAnnotationDeleteLineListener);

            mBtnAnnotationUnderLine = ((Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_under_line_button));
            mBtnAnnotationUnderLine
                    .setOnClickListener(mBtnAnnotationUnderLineListener);

        }
        mCurrentView = mSelectorAnnotationLayout;

        // Reuses the last vertical position with no arrow and a left margin of 0;
        // setCurrentLayoutVisible then hides the extra container for this panel.
        setLayoutPosition(mPosY, false, false);
        setCurrentLayoutVisible();

    }

    private void prepareLayoutShare() {
    }

    /**
     * adapterType decides which annotation setting a grid tap writes (see the grid listener). The
     * column count equals the item count, so every choice sits in a single row.
     */
    public void prepareLayoutSelectorColor(int adapterType) {
        /*
         * 准备标注颜色选择view
		 */
        mClickedId = 31;
        if (mGridViewContainer == null) {
            mGridViewContainer = (RelativeLayout) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_selector_layout_gallery_buttons_container);
            Button btn = (Button) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_note_and_annotation_gallery_left_button);
            btn.setOnClickListener(mBackButtonListener);

            mGridView = (GridView) mSelectorLayout
                    .findViewById(R.id.reader_reading_mode_txt_note_and_annotation_grid_view);
            mGridView.setOnItemClickListener(mGridViewListener);
        }
        mColorAdapter = new ColorAdapter(mReaderViewActivity.getBaseContext(),
                adapterType);
        mGridView.setAdapter(mColorAdapter);

        int menuLength = mColorAdapter.getCount();
        mGridView.setNumColumns(menuLength);

        mCurrentView = mGridViewContainer;

        // The horizontal position is computed once, while mPosX is still 0, and reused on later
        // openings.
        if (mPosX <= 0)
            getPosX();
        setLayoutPosition(mPosX, mPosY, false, false);
        setCurrentLayoutVisible();
    }

    /**
     * Centers the current panel horizontally on the display. With widthPixels 1080, an unmeasured
     * panel and scaledDensity 2.0, the width is 720 and mPosX becomes (1080 - 720) / 2 = 180; if
     * the panel is as wide as the screen or wider, mPosX is 0.
     */
    private void getPosX() {
        DisplayMetrics metrics = mReaderViewActivity
                .getBaseContext().getResources().getDisplayMetrics();

        int layoutWidth = 0;

        if (mCurrentView != null)
            layoutWidth = mCurrentView.getWidth();
        if (layoutWidth <= 0)
            layoutWidth = (int) (360 * metrics.scaledDensity);

        int posX = metrics.widthPixels - layoutWidth;

        if (posX <= 0)
            mPosX = 0;
        else
            mPosX = posX / 2;
    }

    /**
     * 标注二级菜单Y坐标设置
     *
     * @param posY           需要设置的Y坐标
     * @param bMiddleAligned 是否居中处理
     * @return 修正后的Y坐标
     */
    private int getCorrectedMenuYPos(int posY, boolean bMiddleAligned) {
        // With bMiddleAligned, any out-of-range position jumps to the screen middle; otherwise it
        // is clamped to the top or bottom edge. With view 800 and menu 80, posY 750 fails because
        // 750 + 80 >= 800, giving 360 when middle-aligned and 720 when clamped.
        if (posY < 0) {
            if (bMiddleAligned) {
                posY = getMiddleMenuPos();
            } else
                posY = 0;
        } else {
            int menuHeight = getLayoutHeight();
            int viewHeight = getViewHeight();
            if ((posY + 0 + menuHeight) >= (viewHeight)) {
                if (bMiddleAligned) {
                    posY = getMiddleMenuPos();
                } else
                    posY = (viewHeight - menuHeight);
            }
        }
        return posY;
    }

    /**
     * 获取二级菜单的居中位置
     *
     * @return 显示的坐标
     */
    private int getMiddleMenuPos() {
        // Vertical center for the popup's top edge: (800 - 80) / 2 = 360 for an 800 px view and an
        // 80 px menu.
        int ret = 0;
        int menuHeight = getLayoutHeight();
        int viewHeight = getViewHeight();

        ret = (viewHeight - menuHeight) / 2;
        return ret;
    }

    /**
     * 获取阅读主状态view的宽度
     *
     * @return view的宽度
     */
    private int getViewWidth() {
        int ret;
        if (mReaderViewActivity == null)
            ret = LAYOUT_WIDTH;
        else
            ret = mReaderViewActivity.getViewWidth();

        return ret;
    }

    /**
     * 获取阅读主状态view的高度
     *
     * @return view的高度
     */
    private int getViewHeight() {
        // The fallback is LAYOUT_WIDTH, the same 320 used for the width.
        int ret;
        if (mReaderViewActivity == null)
            ret = LAYOUT_WIDTH;
        else
            ret = mReaderViewActivity.getViewHeight();

        return ret;
    }

    /**
     * Shared by the annotation panel and the color grid. It hides both and restores the primary
     * panel chosen by mReturnType; mClickedId keeps its old value.
     */
    View.OnClickListener mBackButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (mCurrentView != null)
                mCurrentView.setVisibility(View.GONE);
            if (mGridViewContainer != null)
                mGridViewContainer.setVisibility(View.GONE);

            if (mReturnType == SELECTOR_TPYE_NORMAL) {
                mCurrentView = mSelectorNormalLayout;
                setCurrentLayoutVisible();

            } else if (mReturnType == SELECTOR_TPYE_TEXT_NULL) {
                mCurrentView = mSelectorNullTextLayout;
                setCurrentLayoutVisible();

            } else if (mReturnType == SELECTOR_TPYE_TEXT_EDIT_ANNOTATION) {
                mCurrentView = mSelectorTextHighLightLayout;
                setCurrentLayoutVisible();

            }
        }

    };

    /**
     * Closes the popup first, then either shows a no-network toast or calls prepareLayoutShare
     * when wireless is available.
     */
    View.OnClickListener mSelectorShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideAll();

            if (!WirelessNetworkChecker.checkWirelessEnable(mReaderViewActivity)) {
                // 无网络
                ReaderToast.getInstance().show(mReaderViewActivity,
                        R.string.error_log_on_online, false);
            } else {
                prepareLayoutShare();
            }

        }
    };

    /**
     * Hides the share-choice view, then putToBundle reloads the title and text from the scene.
     */
    private View.OnClickListener mShareToSinaListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mWeiboChoicesContainer.setVisibility(View.GONE);

            // 发往Sina
            putToBundle();

        }

    };

    private View.OnClickListener mShareToQQListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }

    };

    /**
     * Dispatches id 21; only the panel and extra container are hidden here, and onMenuItemClicked
     * does not close the menu for 21.
     */
    private View.OnClickListener mSelectorCopyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
             * 普通类型编辑框中复制按钮监听
			 */
            mClickedId = 21;
            setCurrentLayoutInvisible();

            onMenuItemClicked(mClickedId);
        }
    };

    /**
     * Dispatches id 24, which starts a search with the scene's current selection and closes the
     * menu.
     */
    private View.OnClickListener mSelectorSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
             * 普通类型编辑框中搜索按钮监听
			 */
            mClickedId = 24;
            setCurrentLayoutInvisible();

            onMenuItemClicked(mClickedId);
        }
    };

    /**
     * Id 22 is not dispatched; it opens the annotation-style panel, and getVisibleLayout uses 22
     * to find that panel.
     */
    private View.OnClickListener mSelectorAnnotationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			/*
			 * 普通类型编辑框中标注编辑按钮监听
			 */
            mClickedId = 22;
            setCurrentLayoutInvisible();

            prepareLayoutAnnotation();
        }
    };

    /**
     * Id 23 opens the note editor and closes the menu.
     */
    private View.OnClickListener mSelectorNoteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			/*
			 * 普通类型编辑框中笔记按钮监听
			 */
            setCurrentLayoutInvisible();
            mClickedId = 23;
            onMenuItemClicked(mClickedId);
        }
    };

    /**
     * Id 11 selects all text; the menu stays open because 11 is not in the closing list of
     * onMenuItemClicked.
     */
    private View.OnClickListener mSelectorNullTextCopyAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			/*
			 * 空白类型编辑框中全选按钮监听
			 */
            mClickedId = 11;
            setCurrentLayoutInvisible();
            onMenuItemClicked(mClickedId);

        }
    };

    /**
     * The annotation panel stays visible here; the menu closes through hideMenu once the scene
     * stores the highlight.
     */
    private View.OnClickListener mBtnAnnotationHightLightListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            /*
             * 标注二级菜单中画高亮线按钮监听.
			 */
            mClickedId = 1;
            onMenuItemClicked(mClickedId);
        }

    };

    /**
     * Id 2 maps to storeAsUnderline in onMenuItemClicked.
     */
    private View.OnClickListener mBtnAnnotationUnderLineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            /*
             * 标注二级菜单中画下划线按钮监听.
			 */
            mClickedId = 2;
            onMenuItemClicked(mClickedId);
        }

    };

    /**
     * Id 3 maps to storeAsDeleteline in onMenuItemClicked.
     */
    private View.OnClickListener mBtnAnnotationDeleteLineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            /*
             * 标注二级菜单中画删除线按钮监听.
			 */
            mClickedId = 3;
            onMenuItemClicked(mClickedId);
        }

    };

    /**
     * Opens the color grid for the kind of annotation currently active in the scene.
     */
    private View.OnClickListener mSelectorColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
             * 普通类型编辑框中颜色按钮监听
			 */
            mClickedId = 31;
            setCurrentLayoutInvisible();
            prepareLayoutSelectorColor(getColorAdapterType());

        }
    };

    /**
     * Maps the scene's active annotation type to a grid adapter type: scene type 2 gives 1
     * (underline color), 3 gives 2 (delete-line color), and anything else gives 3 (highlight
     * color).
     */
    private int getColorAdapterType() {
        int ret = 3;
        switch (scene.getTypeOfActivatedAnnotation()) {
            case 2:
                ret = 1;
                break;
            case 3:
                ret = 2;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Negative positions are treated as the first item. The chosen resource is resolved to a color
     * and written into the annotation setting picked by the adapter type (case 4 passes the same
     * value to setLineWidth), the settings are marked changed, and the popup closes before the
     * scene recolors the active annotation.
     */
    private AdapterView.OnItemClickListener mGridViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
			/*
			 * 颜色二级菜单处理监听
			 */

            if (position < 0)
                position = 0;
            if (mReaderViewActivity == null)
                return;

            if (mColorAdapter == null)
                return;
            int resId = mColorAdapter.getResValueItem(position);
            int color = getColorByResID(resId);

            // Marks the settings changed before any case is written, so an unmatched adapter type
            // still marks them changed.
            SettingsInfo.getInstance().setChanges(true);

            int adapterType = mColorAdapter.getAdapterType();
            switch (adapterType) {
                case 1:
                    SettingsInfo.getInstance().getAnnotationSettings()
                            .setUnderLineColor(color);
                    break;
                case 2:
                    SettingsInfo.getInstance().getAnnotationSettings()
                            .setDeleteLineColor(color);
                    break;
                case 3:
                    SettingsInfo.getInstance().getAnnotationSettings()
                            .setHighLightColor(color);
                    break;
                case 4:
                    SettingsInfo.getInstance().getAnnotationSettings()
                            .setLineWidth(color);
                    break;
            }

            hideAll();
            scene.setColorOfActivatedAnnotation(color);
        }

        // A missing resource is swallowed and the opaque default is returned instead.
        private int getColorByResID(int resID) {
            int ret = 0xffffffff; // white.

            if (mReaderViewActivity == null)
                return ret;
            try {
                ret = mReaderViewActivity.getResources().getColor(resID);
            } catch (Resources.NotFoundException e) {
            }
            return ret;
        }
    };

    /**
     * Id 34 deletes the annotation in the scene and closes the menu.
     */
    private View.OnClickListener mSelectorDeleteAnnotationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			/*
			 * 普通类型编辑框中删除标注按钮监听
			 */
            mClickedId = 34;
            setCurrentLayoutInvisible();

            onMenuItemClicked(mClickedId);

        }
    };

    /**
     * Reloads the title and selection from the scene, then wraps the title in hash marks: a title
     * "Book" becomes "#Book# ".
     */
    private Bundle putToBundle() {
        Bundle bundle = new Bundle();
        if (mReaderViewActivity != null) {
            mSelectedTitle = scene.getFileTitle();
            mSelectedText = scene.getCurSelectedText();
        }
        mSelectedTitle = "#" + mSelectedTitle + "# ";

        return bundle;
    }

    /**
     * Shows the panel and the container. The extra container is hidden only while the annotation
     * panel or the share-choice view is current.
     */
    private void setCurrentLayoutVisible() {
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.VISIBLE);

        if (null != mSelectorLayoutContainer)
            mSelectorLayoutContainer.setVisibility(View.VISIBLE);

        if (mCurrentView == mSelectorAnnotationLayout
                || mCurrentView == mWeiboChoicesContainer) {
            if (mExtraLayoutContainer != null)
                mExtraLayoutContainer.setVisibility(View.GONE);
        } else {
            if (mExtraLayoutContainer != null)
                mExtraLayoutContainer.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏所有选择层
    private void setCurrentLayoutInvisible() {
        // The outer container stays visible; hideAll is needed to hide that as well.
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.GONE);

        if (mExtraLayoutContainer != null)
            mExtraLayoutContainer.setVisibility(View.GONE);
    }

    /**
     * Applies only the hiding half of the extra-container rule in setCurrentLayoutVisible.
     */
    public void hideExtraLayout() {
        if (mCurrentView == mSelectorAnnotationLayout
                || mCurrentView == mWeiboChoicesContainer) {
            if (mExtraLayoutContainer != null)
                mExtraLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only the showing half of that rule: the extra container shows unless the annotation
     * panel or share-choice view is current.
     */
    public void setExtraLayoutVisible() {
        if ((mCurrentView != mSelectorAnnotationLayout)
                && (mCurrentView != mWeiboChoicesContainer)) {
            if (mExtraLayoutContainer != null)
                mExtraLayoutContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 二级菜单点击监听
     *
     * @param clickedId 被选中的项的标记
     */
    public void onMenuItemClicked(int clickedId) {
        // The first switch runs the scene or activity action; the second closes the whole menu for
        // ids 1, 2, 3, 23, 24 and 34. Ids 11 and 21 act but leave the menu, 22 and 31 are handled
        // by their listeners, and any other id does nothing.
        switch (clickedId) {
            case 1:
                scene.storeAsHighlight();
                break;
            case 2:
                scene.storeAsUnderline();
                break;
            case 3:
                scene.storeAsDeleteline();
                break;
            case 11:
                scene.selectAll();
                break;
            case 21:
                copy();
                break;
            case 23:
                createAndEidtNote();
                break;
            case 24:
                // Searches the scene's current selection rather than mSelectedText.
                mReaderViewActivity.getMenuManager().startSearch(scene.getCurSelectedText());
                break;
            case 34:
                scene.deleteAnnotation();
                break;
        }
        switch (clickedId) {
            case 1:
            case 2:
            case 3:
            case 23:
            case 24:
            case 34:
                mReaderViewActivity.hideMenu();
        }
    }

    /**
     * 对选中的文本进行复制
     */
    private void copy() {
        // Nothing is copied when the scene has no selection.
        final String data = scene.getCurSelectedText();
        if (data != null) {
            ClipboardUtil.setText(this.mReaderViewActivity, data);
        }
    }

    /**
     * 打开新建笔记Activity
     */
    private void createAndEidtNote() {
        // The new note from the scene is passed as a Serializable under the key "Note"; the
        // editor's result returns to the reading activity under the note request code.
        Note note = scene.createNote();
        Intent noteIntent = new Intent();
        noteIntent.setClass(mReaderViewActivity, NoteActivity.class);
        Bundle noteBundle = new Bundle();
        noteBundle.putSerializable("Note", note);
        noteIntent.putExtras(noteBundle);
        mReaderViewActivity.startActivityForResult(noteIntent, ActivityCode.REQUESTCODE_NOTEATV);
    }

}
