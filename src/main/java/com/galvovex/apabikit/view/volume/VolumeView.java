/*
 * Renders a reading page inside an ImageView and, when the controller enables curl animation,
 * draws the page being peeled back from one of the four view corners. Touch events arrive through
 * onTouchEvent and are forwarded to the container. handleTouch then picks a corner from the first
 * drag direction and tracks the finger in touchPoint. On release it either starts the Scroller
 * toward an off-page point or snaps back to the corner. computeScroll feeds Scroller positions
 * back into touchPoint, and each curling onDraw runs calculateBezier and paints four layers from
 * that shared geometry. Page bitmaps, fit mode, page limits and the idle/busy flags come from the
 * PageController, which must be set before any draw or touch.
 */
package com.galvovex.apabikit.view.volume;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.ReaderTouchHandler;
import com.galvovex.apabikit.view.gesture.ImageZoomHandler;
import com.galvovex.apabikit.view.pagerender.PageController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Image view that draws a page-curl animation while a page is dragged or flipped.
 */
public class VolumeView extends ImageView {

    /**
     * Static, so every instance shares it; both constructors overwrite it with their argument.
     */
    public static int displayMode = 2;
    /**
     * Also static; set while a drag or programmatic flip runs, and cleared on release or when
     * onDraw sees the scroll finish.
     */
    public static boolean sliding = false;

    /**
     * Reused by showToast, so repeated hints update one toast instead of creating new ones.
     */
    private Toast toast;

    private BaseReaderView container;
    Scroller scroller;

    /**
     * Current drawing size; updateLayout replaces it with contentWidth/contentHeight on each
     * non-fit draw.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * True when the active corner is bottom-left or top-right; it flips angle signs and selects
     * the mirrored gradient in every fold-drawing method.
     */
    boolean diagonalCorner;
    private static int layerTypeSoftware = View.LAYER_TYPE_SOFTWARE;

    /**
     * The page being curled and the page revealed beneath it; nextBitmap holds the previous page
     * when the left corner is active.
     */
    Bitmap currentBitmap = null;
    Bitmap nextBitmap = null;


    /**
     * Set by computeScroll once the Scroller is within 2 px of its target on either axis; onDraw
     * then stops curling.
     */
    private boolean scrollFinished = false;
    /**
     * Follows the pinch state from onTouchEvent; while true, onDraw draws the static page and
     * ACTION_UP only clears it.
     */
    private boolean blocked = false;
    /**
     * Marks that a move drew a curl, so ACTION_UP must choose between completing and cancelling
     * the flip.
     */
    private boolean flipPending = false;

    /**
     * pagePath outlines the region the curl has removed from the current page; shadowPath is
     * rebuilt before each clip in the fold and shadow methods.
     */
    private Path pagePath;
    private Path shadowPath;

    /**
     * Size the page is laid out at, capped by maxWidth/maxHeight in updateLayout; zero until the
     * first non-fit draw.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int maxWidth = 10;
    private int maxHeight = 10;
    public boolean pinned = false;


    /**
     * Lets the corner be chosen only on the first qualifying move of a gesture; reset on
     * ACTION_UP.
     */
    private boolean firstMove = false;
    /**
     * Horizontal distance in pixels a move must exceed before a curl starts; enlargeTouchSlop
     * raises it to 15.
     */
    private int touchSlop = 6;
    /**
     * Corner the page is peeled from, always 0 or the view width/height; all fold geometry is
     * measured from this point.
     */
    private int cornerX;
    private int cornerY;

    /**
     * True while the curl is being drawn; onDraw shows a flat page when it is false.
     */
    private boolean dragging = false;
    private boolean dimBackground = false;
    private boolean suspended = false;

    /**
     * Scroller durations in milliseconds: slowDuration for programmatic flips, fastDuration after
     * a finger release.
     */
    private final int slowDuration = 700;
    private final int fastDuration = 500;

    /**
     * True from the first curling move until ACTION_UP; restoreTouchAnchor checks it.
     */
    private boolean moving = false;
    private PageController controller;


    /**
     * Starts from a fixed 800x1024 size and a Scroller with its default interpolator, and leaves
     * container unset.
     */
    public VolumeView(Context context, AttributeSet attrs, int displayMode) {
        super(context, attrs);
        this.viewWidth = 800;
        this.viewHeight = 1024;
        this.displayMode = displayMode;
        // diagonalLength bounds every shadow strip's length, so a strip rotated to any angle still
        // spans the page.
        this.diagonalLength = (float) Math.hypot(this.viewWidth, this.viewHeight);
        this.pagePath = new Path();
        this.shadowPath = new Path();
        initShadows();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each row of this 4x5 ColorMatrix produces one output channel: red, green and blue become
        // 0.55 of their value plus 80, and alpha becomes 0.2 of its value. drawFrontFold applies
        // it to the back of the curled page.
        colorMatrix.set(new float[]{0.55F, 0.0F, 0.0F, 0.0F, 80.0F, 0.0F, 0.55F, 0.0F, 0.0F, 80.0F, 0.0F, 0.0F, 0.55F, 0.0F, 80.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.0F});
        this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
        this.matrix = new Matrix();
        this.scroller = new Scroller(getContext());
        // Offsetting the touch point from the (0,0) corner keeps cornerX - middleX and cornerY -
        // middleY nonzero, since calculateBezier divides by both.
        this.touchPoint.x = 0.01F;
        this.touchPoint.y = 0.01F;
    }

    /**
     * Takes its size from the caller; maxWidth/maxHeight cap the page size that updateLayout may
     * later apply.
     */
    public VolumeView(Context context, BaseReaderView container, int layoutWidth, int layoutHeight, int displayMode) {
        super(context);
        this.container = container;
        applyLayerType(context);
        // updateLayout later replaces these with the page size.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.MATRIX);
        // displayMode 1 gets a transparent background, so whatever is behind the view shows
        // through.
        if (displayMode == 1)
            setBackgroundColor(Color.TRANSPARENT);
        this.viewWidth = layoutWidth;
        this.viewHeight = layoutHeight;
        this.maxWidth = layoutWidth;
        this.maxHeight = layoutHeight;
        this.displayMode = displayMode;
        this.diagonalLength = (float) Math.hypot(this.viewWidth, this.viewHeight);
        this.pagePath = new Path();
        this.shadowPath = new Path();
        initShadows();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.55F, 0.0F, 0.0F, 0.0F, 80.0F, 0.0F, 0.55F, 0.0F, 0.0F, 80.0F, 0.0F, 0.0F, 0.55F, 0.0F, 80.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.0F});
        this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
        this.matrix = new Matrix();
        // DecelerateInterpolator makes the release animation slow down as it nears its off-page
        // target.
        this.scroller = new Scroller(getContext(), new DecelerateInterpolator());
        this.touchPoint.x = 0.01F;
        this.touchPoint.y = 0.01F;
    }

    // calls View.setLayerType through reflection so older platforms without it still work
    private void applyLayerType(Context context) {
        // getDeclaredMethod finds setLayerType only where View declares it. Otherwise
        // NoSuchMethodException is printed and the view keeps its default layer.
        Class<?> viewClass = new View(context).getClass();
        try {
            Method method = viewClass.getDeclaredMethod("setLayerType", new Class[]{Integer.TYPE, Paint.class});
            if (method != null) {
                Object[] args = new Object[2];
                args[0] = layerTypeSoftware;
                args[1] = null;
                // Invokes setLayerType(LAYER_TYPE_SOFTWARE, null) on this view; each reflective
                // failure is only printed, so construction always continues.
                method.invoke(this, args);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fit-to-page draws the bitmap unscaled at the origin. Otherwise the layout is refreshed and
     * drawing is clipped to the view before drawStaticPage applies the controller's matrices.
     * Callers set their own clips first, so this draws only into the region they left open.
     */
    private void drawPage(Canvas canvas, Bitmap bitmap) {
        if (this.controller.isFitToPage() == true)
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        else {
            updateLayout();
            canvas.save();
            canvas.clipRect(0, 0, this.viewWidth, this.viewHeight);
            if (canCurl()) {
                drawStaticPage(canvas, bitmap);
            } else {
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            }
            canvas.restore();
        }

    }

    /**
     * Rebuilds pagePath from the current Bezier points: the two curves along the fold, joined
     * through the touch point and closed at the corner. calculateBezier must run first, or the
     * outline comes from the previous frame.
     */
    private void drawCurrentPage(Canvas canvas, Bitmap bitmap, Path path) {
        pagePath.reset();

        pagePath.moveTo(bezierStart1.x, bezierStart1.y);
        pagePath.quadTo(bezierControl1.x, bezierControl1.y, bezierEnd1.x, bezierEnd1.y);
        pagePath.lineTo(touchPoint.x, touchPoint.y);
        pagePath.lineTo(bezierStart2.x, bezierStart2.y);
        pagePath.quadTo(bezierControl2.x, bezierControl2.y, bezierEnd2.x, bezierEnd2.y);
        pagePath.lineTo(this.cornerX, this.cornerY);
        pagePath.close();
        canvas.save();

        // path is pagePath as onDraw passes it. XOR against the full canvas keeps everything
        // outside the curl region, so the current page shows only where it has not been peeled
        // away.
        canvas.clipPath(path, Region.Op.XOR);
        drawPage(canvas, bitmap);
        canvas.restore();
    }

    /**
     * Draws the controller's page overlay on top of the page; does nothing without a controller or
     * overlay.
     */
    private void drawOverlay(Canvas canvas) {
        if (this.controller == null || this.controller.getPageOverlay() == null) {
            return;
        }
        this.controller.getPageOverlay().draw(canvas);
    }

    /**
     * Fit-to-page defers to ImageView's own drawing of its drawable. Otherwise the controller's
     * bufferBitmap, if present, is drawn with drawMatrix beneath the page drawn with scrollMatrix.
     */
    private void drawStaticPage(Canvas canvas, Bitmap bitmap) {
        if (this.controller.isFitToPage()) {
            super.onDraw(canvas);
        } else {
            this.updateLayout();
            if (this.controller.bufferBitmap != null) {
                canvas.drawBitmap(this.controller.bufferBitmap, this.controller.drawMatrix, null);
            }
            canvas.drawBitmap(bitmap, this.controller.scrollMatrix, null);
        }
    }


    /**
     * Paints the page revealed under the curl. shadowPath is the shape between bezierStart1, the
     * two curve midpoints, bezierEnd2 and the corner, intersected with pagePath so only the
     * uncovered part shows.
     */
    private void drawBackFold(Canvas canvas, Bitmap bitmap) {
        this.shadowPath.reset();
        this.shadowPath.moveTo(this.bezierStart1.x, this.bezierStart1.y);
        this.shadowPath.lineTo(this.bezierMiddle1.x, this.bezierMiddle1.y);
        this.shadowPath.lineTo(this.bezierMiddle2.x, this.bezierMiddle2.y);
        this.shadowPath.lineTo(this.bezierEnd2.x, this.bezierEnd2.y);
        this.shadowPath.lineTo(this.cornerX, this.cornerY);
        this.shadowPath.close();
        // Angle of the fold line from the vertical. drawFrontFold reuses this field, so this
        // method must run before it in onDraw.
        this.degrees = (float) Math.toDegrees(Math.atan2(this.bezierControl1.x - this.cornerX, this.bezierControl2.y - this.cornerY));
        int left;
        int right;
        GradientDrawable drawable;
        // The shadow strip is dragDistance/4 wide and starts at bezierStart1, extending right for
        // the diagonal corners and left otherwise. For example, dragDistance 400 gives a 100-pixel
        // strip.
        if (this.diagonalCorner) {
            left = (int) this.bezierStart1.x;
            right = (int) (this.bezierStart1.x + this.dragDistance / 4.0F);
            drawable = this.backShadowLeft;
        } else {
            left = (int) (this.bezierStart1.x - this.dragDistance / 4.0F);
            right = (int) this.bezierStart1.x;
            drawable = this.backShadowRight;
        }
        canvas.save();
        canvas.clipPath(this.pagePath);
        canvas.clipPath(this.shadowPath, Region.Op.INTERSECT);
        drawPage(canvas, bitmap);
        // Rotating about bezierStart1 by the fold angle aligns the upright strip with the fold;
        // its height of diagonalLength covers the fold at any angle.
        canvas.rotate(this.degrees, this.bezierStart1.x, this.bezierStart1.y);

        drawable.setBounds(left, (int) this.bezierStart1.y, right, (int) (this.diagonalLength + this.bezierStart1.y));
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Paints the back of the curled page: the mirror image of the current bitmap, dimmed by
     * colorFilter, inside the flap between the fold and the touch point, then a shadow strip along
     * the fold.
     */
    private void drawFrontFold(Canvas canvas, Bitmap bitmap) {


        // Halving the int-cast sum gives about a quarter of the fold's distance from the corner on
        // each axis; the smaller value becomes the shadow width. For example, cornerX 800,
        // bezierControl1.x 600 and bezierStart1.x 500 give |550 - 600| = 50.
        float shadowWidth = Math.abs((int) (this.bezierStart1.x + this.bezierControl1.x) / 2 - this.bezierControl1.x);
        float f2 = Math.abs((int) (this.bezierEnd2.y + this.bezierControl2.y) / 2 - this.bezierControl2.y);
        shadowWidth = Math.min(shadowWidth, f2);
        this.shadowPath.reset();
        this.shadowPath.moveTo(this.bezierMiddle2.x, this.bezierMiddle2.y);
        this.shadowPath.lineTo(this.bezierMiddle1.x, this.bezierMiddle1.y);
        this.shadowPath.lineTo(this.bezierEnd1.x, this.bezierEnd1.y);
        this.shadowPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        this.shadowPath.lineTo(this.bezierStart2.x, this.bezierStart2.y);
        this.shadowPath.close();

        int left, right;
        GradientDrawable gradientDrawable;
        if (this.diagonalCorner) {
            left = (int) (this.bezierStart1.x - 1.0F);
            right = (int) (shadowWidth + this.bezierStart1.x + 1.0F);

            gradientDrawable = this.foldShadowLeft;
        } else {
            left = (int) (this.bezierStart1.x - shadowWidth - 1.0F);
            right = (int) (this.bezierStart1.x + 1.0F);

            gradientDrawable = this.foldShadowRight;
        }
        canvas.save();
        canvas.clipPath(this.pagePath);
        canvas.clipPath(this.shadowPath, Region.Op.INTERSECT);
        this.paint.setColorFilter(this.colorFilter);
        //本页背面和下一页一部分绘制时绘制颜色滤镜
        f2 = (float) Math.hypot(this.cornerX - this.bezierControl1.x, this.bezierControl2.y - this.cornerY);
        float f3 = (this.cornerX - this.bezierControl1.x) / f2;
        f2 = (this.bezierControl2.y - this.cornerY) / f2;
        this.matrixValues[0] = (1.0F - 2.0F * f2 * f2);
        this.matrixValues[1] = (f2 * (2.0F * f3));
        this.matrixValues[3] = this.matrixValues[1];
        this.matrixValues[4] = (1.0F - f3 * (2.0F * f3));
        this.matrix.reset();
        this.matrix.setValues(this.matrixValues);
        // Pre- and post-translating by bezierControl1 moves the reflection's pivot from the origin
        // to a point on the fold line.
        this.matrix.preTranslate(-this.bezierControl1.x, -this.bezierControl1.y);
        this.matrix.postTranslate(this.bezierControl1.x, this.bezierControl1.y);
        canvas.drawBitmap(bitmap, this.matrix, this.paint);
        // paint is shared, so the filter is cleared before any other drawing uses it.
        this.paint.setColorFilter(null);

        // degrees still holds the angle drawBackFold computed for this frame.
        canvas.rotate(this.degrees, this.bezierStart1.x, this.bezierStart1.y);
        gradientDrawable.setBounds(left, (int) this.bezierStart1.y, right, (int) (this.bezierStart1.y + this.diagonalLength));
        gradientDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Receives every event that passes onTouchEvent's filters, and always returns true to consume
     * it.
     */
    public boolean handleTouch(MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_MOVE) {

            // ignore moves while the brightness is being adjusted or a vertical slide is running
            if (ReaderTouchHandler.isBrightnessAdjusting || SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() == 1 && ReaderTouchHandler.isVerticalSliding) {
                return true;
            }
            this.enlargeTouchSlop();
            // A curl starts on a move that exceeds touchSlop horizontally while curl animation is
            // on; once dragging is true, every later move continues it.
            if (this.dragging || Math.abs(this.touchPoint.x - event.getX()) > this.touchSlop && this.controller.isCurlAnimation()) {

                if (!this.firstMove) {
                    // The sign of the horizontal movement picks the side. A move to the right (dx
                    // <= 0) takes the left corner and the previous page; a move to the left takes
                    // the right corner and the next page. For example, a press at x 500 and a move
                    // to 470 give dx 30, so cornerX becomes viewWidth.
                    this.setCornerFromPoint(this.touchPoint.x - event.getX(), event.getY());
                    this.firstMove = true;
                }

                this.touchPoint.x = event.getX();
                this.touchPoint.y = event.getY();

                this.showPageHint();
                // At the first or last page the hint has already been shown; returning before
                // dragging is set keeps the page flat.
                if (this.isAtPageLimit()) {
                    this.blocked = false;
                    return true;
                }

                if (this.isLeftCorner()) {
                    this.setPages(this.controller.currentBitmap, this.controller.prevBitmap);
                } else {
                    this.setPages(this.controller.currentBitmap, this.controller.nextBitmap);
                }

                this.moving = true;
                container.getSelectionCallback().hideMenuAndTime();

                this.sliding = true;
                this.flipPending = true;
                dragging = true;
                this.touchPoint.x = event.getX();
                this.touchPoint.y = event.getY();
                // Clamping y to 5 px above the bottom or to 0 keeps the touch point within the
                // page; these events return without a redraw and without clearing controller.idle.
                if (event.getY() >= this.viewHeight - 5) {
                    this.touchPoint.y = (this.viewHeight - 5);
                    return true;
                }
                if (event.getY() < 0.0F) {
                    this.touchPoint.y = 0.0F;
                    return true;
                }

                this.controller.idle = false;

                postInvalidate();
            }
        }
        if (act == MotionEvent.ACTION_DOWN) {
            // A new gesture starts flat: onDraw shows the plain page until a move sets dragging.
            this.dragging = false;
            this.scrollFinished = false;
            this.touchPoint.x = event.getX();
            this.touchPoint.y = event.getY();
        }
        if (act == MotionEvent.ACTION_UP) {
            // The release is clamped like a move, and per-gesture state is cleared for the next
            // gesture.
            if (event.getY() >= this.viewHeight - 5) {
                this.touchPoint.y = (this.viewHeight - 5);
            }
            if (event.getY() < 0.0F) {
                this.touchPoint.y = 0.0F;
            }
            this.moving = false;
            this.sliding = false;
            this.firstMove = false;
            // reset brightness adjusting flag
            ReaderTouchHandler.isBrightnessAdjusting = false;

            // A pinch ended this gesture, so no flip starts; only a redraw is requested.
            if (this.blocked) {
                this.blocked = false;
                postInvalidate();
            } else {
                if (this.flipPending && this.controller.isCurlAnimation()) {
                    this.flipPending = false;
                    this.dragging = true;
                    // A drag longer than a tenth of the width completes the flip: the Scroller
                    // carries the touch point off the page while the controller turns the page.
                    // Otherwise the touch point is set 0.09 px from the corner, so the curl
                    // shrinks to almost nothing and calculateBezier never divides by zero.
                    if (this.shouldCompleteFlip()) {
                        this.startScroll(this.fastDuration);
                        if (this.isLeftCorner()) {
                            // clickDirection 2 and 3 tell onDraw which bitmap pair to restore once
                            // the scroll finishes.
                            PageController.clickDirection = 2;
                            this.controller.turnToPrev();
                        } else {
                            PageController.clickDirection = 3;
                            this.controller.turnToNext();
                        }
                    } else {
                        this.touchPoint.x = (this.cornerX - 0.09F);
                        this.touchPoint.y = (this.cornerY - 0.09F);
                        postInvalidate();
                    }

                    ReaderTouchHandler.isTouchBlocked = false;
                    // Calling computeScroll directly applies the first Scroller position without
                    // waiting for the next frame.
                    this.computeScroll();
                } else {
                    ReaderTouchHandler.isTouchBlocked = false;
                }
            }
        }

        return true;
    }

    /**
     * Places the touch point at x, offsetY pixels above the bottom edge.
     */
    private void setTouchOffset(int x, int offsetY) {
        this.touchPoint.x = x;
        this.touchPoint.y = (this.viewHeight - offsetY);
    }

    /**
     * Places the touch point offsetX pixels left of the right edge and 5 px above the bottom.
     */
    private void setTouchFromEnd(int offsetX, int offsetY) {
        this.touchPoint.x = this.viewWidth - offsetX;
        this.touchPoint.y = (this.viewHeight - 5);
    }

    /**
     * Returns true in every case, so drawPage always goes through drawStaticPage.
     */
    private boolean canCurl() {
        return true;
    }

    /**
     * Syncs viewWidth/viewHeight to the content size. When the controller's display size differs,
     * it adopts that size, capped at maxWidth/maxHeight, and centres the view at that size. For
     * example, display 1200x900 with max 1080x1920 gives content 1080x900. Always returns false;
     * requires LinearLayout.LayoutParams and a controller.
     */
    private boolean updateLayout() {
        this.viewWidth = this.contentWidth;
        this.viewHeight = this.contentHeight;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        if ((measureWidth() != this.contentWidth) || (measureHeight() != this.contentHeight)) {
            this.contentWidth = measureWidth();
            this.contentHeight = measureHeight();
            if (this.controller.getDisplayWidth() > this.maxWidth) {
                this.contentWidth = this.maxWidth;
            }
            if (this.controller.getDisplayHeight() > this.maxHeight) {
                this.contentHeight = this.maxHeight;
            }
            this.viewWidth = this.contentWidth;
            this.viewHeight = this.contentHeight;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = this.contentWidth;
            layoutParams.height = this.contentHeight;
            setLayoutParams(layoutParams);
        }
        return false;
    }

    /**
     * Falls back to the current contentWidth when the controller reports no positive width, so
     * updateLayout sees no change.
     */
    private int measureWidth() {
        int width;
        if (this.controller.getDisplayWidth() <= 0) {
            width = this.contentWidth;
        } else {
            width = this.controller.getDisplayWidth();
        }
        return width;
    }

    /**
     * Uses the same fallback for the height.
     */
    private int measureHeight() {
        int height;
        if (this.controller.getDisplayHeight() <= 0) {
            height = this.contentHeight;
        } else {
            height = this.controller.getDisplayHeight();
        }
        return height;
    }

    /**
     * Builds the gradients used as shadow strips: fold shadows for drawFrontFold, back shadows for
     * drawBackFold and four directional ones for drawFoldShadow, each mirrored for the two corner
     * classes.
     */
    private void initShadows() {
        int[] foldShadowColors = new int[]{3355443, -1338821837};
        this.foldShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, foldShadowColors);
        this.foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.foldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldShadowColors);
        this.foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.backColors = new int[]{-15658735, 1118481};
        this.backShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.backColors);
        this.backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.backShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.backColors);
        this.backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.shadowColors = new int[]{-2146365167, 1118481};
        this.shadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.shadowColors);
        this.shadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.shadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.shadowColors);
        this.shadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.shadowTopToBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.shadowColors);
        this.shadowTopToBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.shadowBottomToTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.shadowColors);
        this.shadowBottomToTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Steps the touch point along the bottom edge from the right. The loop ends with it at
     * viewWidth - 149, viewHeight - 5, which is where the following calculateBezier starts.
     */
    private void animateFlipForward() {
        for (int i = 0; i < 150; i += 1) {
            this.setTouchFromEnd(i, 5);
            this.postInvalidate();
        }
    }

    /**
     * Mirror of animateFlipForward from the left edge, ending at x 149, 5 px above the bottom.
     */
    private void animateFlipBackward() {
        for (int i = 0; i < 150; i += 1) {
            this.setTouchOffset(i, 5);
            this.postInvalidate();
        }
    }


    /**
     * Shifts the event by the page's negative offsets so coordinates are relative to the page
     * content; positive offsets are ignored. For example, offsetX -40 turns x 100 into 140.
     */
    private void adjustLocation(MotionEvent event) {

        int contentX = this.controller.currentPage.getOffsetX() < 0 ? this.controller.currentPage.getOffsetX() : 0;
        int contentY = this.controller.currentPage.getOffsetY() < 0 ? this.controller.currentPage.getOffsetY() : 0;

        event.setLocation(event.getX() - contentX, event.getY() - contentY);
    }

    /**
     * Raises the slop to 15 when the controller reports overflowing width; nothing in this class
     * lowers it again.
     */
    private void enlargeTouchSlop() {
        if (this.controller != null && this.controller.isOverflowWidth()) {
            this.touchSlop = 15;
        }
    }

    /**
     * Targets a point beyond the page edge. For a right corner the final x is -viewWidth,
     * otherwise 2 * viewWidth. The final y is viewHeight for a bottom corner and 1 for a top one.
     * For example, width 800, a right corner and touch x 300 give dx -1100 and a final x of -800.
     */
    private void startScroll(int duration) {
        int dy = 0;
        int dx = 0;
        if (this.cornerX > 0) {
            dx = -((int) (this.viewWidth + this.touchPoint.x));
        } else {
            dx = (int) (this.viewWidth - this.touchPoint.x + this.viewWidth);
        }
        if (this.cornerY > 0) {
            dy = (int) (this.viewHeight - this.touchPoint.y);
        } else {
            dy = (int) (1.0F - this.touchPoint.y);
        }
        this.scroller.startScroll((int) this.touchPoint.x, (int) this.touchPoint.y, dx, dy, duration);
    }


    /**
     * Aborts an unfinished animation, leaving touchPoint at its last computed position.
     */
    public void stopScroll() {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    // intersection of the line through p1 and p2 with the line through p3 and p4
    public PointF calcCrossPoint(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF crossPoint = new PointF();
        // Uses slope-intercept form: slope1 and slope2 are the slopes and intercept1 is the first
        // line's y-intercept. Neither line may be vertical, and the lines must not be parallel. Float
        // division by zero yields infinity or NaN instead of throwing.
        float slope1 = (p2.y - p1.y) / (p2.x - p1.x);
        float intercept1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
        float slope2 = (p4.y - p3.y) / (p4.x - p3.x);
        // For example, take lines through (0,0),(2,2) and (0,2),(2,0): slope1 is 1, intercept1 is
        // 0, slope2 is -1 and the second intercept is 2. So x = (2 - 0) / (1 + 1) = 1 and y = 1.
        crossPoint.x = ((p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x) - intercept1) / (slope1 - slope2);
        crossPoint.y = (slope1 * crossPoint.x + intercept1);
        return crossPoint;
    }

    /**
     * Picks the corner from drag direction. dx <= 0 (finger moving right) takes the left edge,
     * otherwise the right. A y in the upper half, measured against viewHeight / 2 with integer
     * division, takes the top edge. Bottom-left and top-right count as diagonal.
     */
    public void setCornerFromPoint(float dx, float y) {
        if (dx <= 0.0F) {
            this.cornerX = 0;
        } else {
            this.cornerX = this.viewWidth;
        }
        if (y <= this.viewHeight / 2) {
            this.cornerY = 0;
        } else {
            this.cornerY = this.viewHeight;
        }
        if (((this.cornerX == 0) && (this.cornerY == this.viewHeight)) || ((this.cornerX == this.viewWidth) && (this.cornerY == 0))) {
            this.diagonalCorner = true;
            return;
        }
        this.diagonalCorner = false;
    }

    public void setController(PageController controller) {
        this.controller = controller;
    }

    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
    }

    /**
     * Stores the two references; onDraw curls current over next.
     */
    public void setPages(Bitmap current, Bitmap next) {
        this.currentBitmap = current;
        this.nextBitmap = next;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Reuses the toast, so a repeated hint replaces the text of the one already shown.
     */
    public void showToast(String text) {
        if (this.toast == null) {
            this.toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(text);
        }
        this.toast.show();
    }

    /**
     * Runs a next-page flip without a finger. The curl starts at the bottom-right corner and moves
     * about 149 px left of it; as after a release, the Scroller completes the flip only when
     * shouldCompleteFlip holds. For example, at width 800 dragDistance is about 149.1, which
     * exceeds 80, so it scrolls for 700 ms; width 1600 needs more than 160 and snaps back.
     */
    public void startFlipForward(MotionEvent event) {
        this.controller.idle = false;
        this.stopScroll();
        this.setPages(this.controller.currentBitmap, this.controller.nextBitmap);
        this.dragging = true;
        this.touchPoint.x = this.viewWidth;
        this.touchPoint.y = this.viewHeight;
        // setTouchCorner picks the corner from this position, so the bottom-right corner is
        // chosen.
        setTouchCorner(this.touchPoint.x, this.touchPoint.y);
        this.sliding = true;
        this.scrollFinished = false;
        animateFlipForward();
        this.calculateBezier();
        if (this.shouldCompleteFlip()) {
            this.startScroll(this.slowDuration);
        } else {
            this.touchPoint.x = (this.cornerX - 0.09F);
            this.touchPoint.y = (this.cornerY - 0.09F);
        }
        this.computeScroll();
    }

    /**
     * Previous-page counterpart, starting from the bottom-left corner, which counts as diagonal.
     */
    public void startFlipBackward(MotionEvent event) {
        this.controller.idle = false;
        this.stopScroll();
        this.setPages(this.controller.currentBitmap, this.controller.prevBitmap);
        this.dragging = true;
        this.touchPoint.x = 0.0F;
        this.touchPoint.y = this.viewHeight;
        setTouchCorner(this.touchPoint.x, this.touchPoint.y);
        this.sliding = true;
        this.scrollFinished = false;
        animateFlipBackward();
        this.calculateBezier();
        if (this.shouldCompleteFlip()) {
            this.startScroll(this.slowDuration);
        } else {
            this.touchPoint.x = (this.cornerX - 0.09F);
            this.touchPoint.y = (this.cornerY - 0.09F);
        }
        this.computeScroll();
    }

    /**
     * Scroller positions replace the touch point each frame. The scroll counts as finished as soon
     * as either axis is within 2 px of its target.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller.computeScrollOffset()) {
            float currX = this.scroller.getCurrX();
            float currY = this.scroller.getCurrY();
            this.touchPoint.x = currX;
            this.touchPoint.y = currY;
            if ((Math.abs(currX - this.scroller.getFinalX()) < 2.0F) || (Math.abs(currY - this.scroller.getFinalY()) < 2.0F))
                this.scrollFinished = true;
            else
                this.scrollFinished = false;
            // Requesting another frame keeps computeScroll running until the Scroller stops.
            postInvalidate();
        }

    }

    /**
     * Chooses one of four renderings. It draws a static page when curling is off, blocked, or idle
     * in fit mode; the flat current bitmap when suspended, not dragging or touch-blocked; a flat
     * page with bitmaps reset once the scroll finishes; and otherwise the full curl. Each path
     * ends with the overlay and the dim layer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The screen light state sets the darkening layer drawn by drawDimOverlay.
        int alpha = SettingsInfo.getInstance().getCommonSettings()
                .getScreenLightState();

        if (!this.controller.isCurlAnimation() || this.blocked || (this.controller.idle && this.controller.isFitToPage())) {
            drawStaticPage(canvas, this.controller.currentBitmap);
            this.drawOverlay(canvas);
            drawDimOverlay(canvas, alpha);
            return;
        }
        if (this.suspended || !this.dragging || ReaderTouchHandler.isTouchBlocked) {
            this.drawPage(canvas, this.currentBitmap);
            this.drawOverlay(canvas);
            drawDimOverlay(canvas, alpha);
            return;
        }

        // grey background behind the curling page
        if (this.dimBackground) {
            canvas.drawColor(0xffaaaaaa);
        }

        // After the scroll ends, the bitmap pair is restored from the last flip direction and the
        // drag state is cleared, so later frames take the flat path.
        if (this.scrollFinished) {
            if (PageController.clickDirection == 2) {
                this.setPages(this.controller.currentBitmap, this.controller.prevBitmap);
            } else if (PageController.clickDirection == 3) {
                this.setPages(this.controller.currentBitmap, this.controller.nextBitmap);
            }

            this.dragging = false;
            this.sliding = false;
            this.drawPage(canvas, this.currentBitmap);
            this.drawOverlay(canvas);
            drawDimOverlay(canvas, alpha);
            return;
        }


        // Layers are painted back to front: the current page outside the curl, the revealed page,
        // the shadow along the fold, then the curled-back flap. Each later layer clips against the
        // pagePath that drawCurrentPage builds.
        calculateBezier();
        this.drawCurrentPage(canvas, this.currentBitmap, this.pagePath);
        this.drawBackFold(canvas, this.nextBitmap);
        this.drawFoldShadow(canvas);
        this.drawFrontFold(canvas, this.currentBitmap);
        this.drawOverlay(canvas);
        drawDimOverlay(canvas, alpha);
    }

    /**
     * Draws black over the whole canvas with alpha 255 minus the light state. For example, 255
     * leaves the page unchanged and 205 gives alpha 50.
     */
    private void drawDimOverlay(Canvas canvas, int alpha) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(255 - alpha);
        canvas.drawPaint(paint);
    }

    /**
     * Shifts coordinates to the page and hands every event to the container first. While a page
     * turn, pinch or container touch is active, the touch point is parked at the origin and
     * blocked follows the pinch state. A busy controller swallows the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        this.adjustLocation(event);

        container.dispatchTouch(event);
        boolean ret = true;
        if (ReaderTouchHandler.isPageTurning || ImageZoomHandler.pinching || ReaderTouchHandler.isTouchStarted) {
            if (ImageZoomHandler.pinching) {
                container.getSelectionCallback().hideMenuAndTime();
            }
            this.blocked = ImageZoomHandler.pinching;
            this.touchPoint.x = 0;
            this.touchPoint.y = 0;
            return ret;
        }

        if (this.controller.busy) {
            return ret;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: ACTION_DOWN falls through, so handleTouch still records the press
                // after the scroll stops and both bitmaps are set to the current page.
                stopScroll();
                this.setPages(this.controller.currentBitmap, this.controller.currentBitmap);
            case MotionEvent.ACTION_UP:
            default:
                ret = this.handleTouch(event);
                return ret;
        }
    }

    /**
     * The left corner tests the first page; any other corner tests the last page.
     */
    public boolean isAtPageLimit() {
        return isLeftCorner() ? controller.isFirstPage() : controller.isLastPage();
    }

    /**
     * Shows a toast when dragging toward a page that does not exist, using the same corner test as
     * isAtPageLimit.
     */
    public void showPageHint() {
        if (isLeftCorner()) {
            if (controller.isFirstPage()) {
                showToast(getContext().getString(com.welmerex.kcool.R.string.prompt_fixed_prevPage));
            }
        } else {
            if (controller.isLastPage()) {
                showToast(getContext().getString(com.welmerex.kcool.R.string.prompt_fixed_nextPage));
            }
        }
    }

    /**
     * Uses integer division: at width 800 the drag must exceed 80 px.
     */
    public boolean shouldCompleteFlip() {
        return dragDistance > viewWidth / 10;
    }

    /**
     * cornerX is either 0 or the width, so this means the left edge.
     */
    public boolean isLeftCorner() {
        return cornerX <= 0;
    }

    /**
     * While a drag is in progress, re-pairs the bitmaps with the controller's current ones, using
     * the active corner to choose prev or next.
     */
    public void restoreTouchAnchor() {
        if (moving) {
            if (isLeftCorner()) {
                setPages(controller.currentBitmap, controller.prevBitmap);
            } else {
                setPages(controller.currentBitmap, controller.nextBitmap);
            }
        }
    }

    /**
     * paint carries the colour filter for drawFrontFold; matrix holds its reflection.
     */
    Paint paint;
    Matrix matrix;

    /**
     * Midpoint of the touch point and the corner; the fold line is the perpendicular bisector
     * through it.
     */
    float middleX;
    float middleY;
    PointF touchPoint = new PointF();
    /**
     * degrees is written in drawBackFold; dragDistance is written in calculateBezier and read by
     * shouldCompleteFlip.
     */
    float degrees;
    float dragDistance;
    float diagonalLength;

    /**
     * Fold geometry from calculateBezier. Each control point is where the fold line meets a page
     * edge, start and end points bound the two curves, and the middle points lie halfway along
     * each curve.
     */
    PointF bezierControl1 = new PointF();
    PointF bezierControl2 = new PointF();
    PointF bezierStart1 = new PointF();
    PointF bezierStart2 = new PointF();
    PointF bezierEnd1 = new PointF();
    PointF bezierEnd2 = new PointF();
    PointF bezierMiddle1 = new PointF();
    PointF bezierMiddle2 = new PointF();
    /**
     * Row-major 3x3 values for Matrix.setValues. drawFrontFold writes indices 0, 1, 3 and 4; the
     * translation terms stay 0, with 1 in the last slot.
     */
    float[] matrixValues = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    ColorMatrixColorFilter colorFilter;
    int[] backColors;
    int[] shadowColors;
    GradientDrawable foldShadowLeft;
    GradientDrawable foldShadowRight;
    GradientDrawable backShadowLeft;
    GradientDrawable backShadowRight;
    GradientDrawable shadowTopToBottom;
    GradientDrawable shadowLeftToRight;
    GradientDrawable shadowRightToLeft;
    GradientDrawable shadowBottomToTop;
    boolean frozen = false;

    /**
     * Draws the shadow the lifted flap casts beside itself, in two parts. One runs along the edge
     * through bezierControl1 and bezierStart1, the other along the edge through bezierControl2 and
     * bezierEnd2. Each clips to outside pagePath, intersected with a quadrilateral that begins at
     * a point offset from the touch point.
     */
    public void drawFoldShadow(Canvas canvas) {
        double d;
        // d shifts the touch-to-control angle by π/4, and (x, y) lies 35.35 px from the touch
        // point in that direction; the sign of dy flips with the corner class.
        if (this.diagonalCorner) {
            d = Math.PI / 4 - Math.atan2(this.bezierControl1.y - this.touchPoint.y, this.touchPoint.x - this.bezierControl1.x);
        } else {
            d = Math.PI / 4 - Math.atan2(this.touchPoint.y - this.bezierControl1.y, this.touchPoint.x - this.bezierControl1.x);
        }
        double dx = Math.cos(d) * 35.35;
        double dy = Math.sin(d) * 35.35;
        float x = (float) (dx + touchPoint.x);
        float y;
        if (this.diagonalCorner) {
            y = (float) (dy + touchPoint.y);
        } else {
            y = (float) (touchPoint.y - dy);
        }
        shadowPath.reset();

        shadowPath.moveTo(x, y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(bezierControl1.x, bezierControl1.y);
        shadowPath.lineTo(bezierStart1.x, bezierStart1.y);
        shadowPath.close();
        canvas.save();

        // XOR against the full clip keeps everything outside pagePath; the intersection then
        // limits the shadow to the region beside the flap's edge.
        canvas.clipPath(pagePath, Region.Op.XOR);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        int left;
        int right;
        GradientDrawable drawable;
        // A 25-pixel strip starting at bezierControl1, on its right for diagonal corners and its
        // left otherwise, rotated to run along the line toward the touch point.
        if (this.diagonalCorner) {
            left = (int) bezierControl1.x;
            right = (int) bezierControl1.x + 25;
            drawable = shadowLeftToRight;
        } else {
            left = (int) (bezierControl1.x - 25.0F);
            right = (int) bezierControl1.x + 1;
            drawable = shadowRightToLeft;
        }
        canvas.rotate(
                (float) Math.toDegrees(Math.atan2(touchPoint.x - this.bezierControl1.x, bezierControl1.y - touchPoint.y)), bezierControl1.x, bezierControl1.y);

        drawable.setBounds(left, (int) (bezierControl1.y - diagonalLength), right, (int) bezierControl1.y);
        drawable.draw(canvas);
        canvas.restore();

        shadowPath.reset();
        shadowPath.moveTo(x, y);
        shadowPath.lineTo(this.touchPoint.x, this.touchPoint.y);
        shadowPath.lineTo(this.bezierControl2.x, this.bezierControl2.y);
        shadowPath.lineTo(this.bezierEnd2.x, this.bezierEnd2.y);
        shadowPath.close();
        canvas.save();

        canvas.clipPath(pagePath, Region.Op.XOR);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        int top;
        int bottom;
        GradientDrawable verticalDrawable;
        if (this.diagonalCorner) {
            top = (int) this.bezierControl2.y;
            bottom = (int) (this.bezierControl2.y + 25.0F);
            verticalDrawable = this.shadowTopToBottom;
        } else {
            top = (int) (this.bezierControl2.y - 25.0F);
            bottom = (int) (this.bezierControl2.y + 1.0F);
            verticalDrawable = this.shadowBottomToTop;
        }

        canvas.rotate(
                (float) Math.toDegrees(Math.atan2(this.bezierControl2.y - this.touchPoint.y, this.bezierControl2.x - this.touchPoint.x)), this.bezierControl2.x, this.bezierControl2.y);

        // For a control point above the view, the height is measured from the bottom edge. When
        // that length exceeds the diagonal, the strip is shifted left by it; otherwise it ends at
        // bezierControl2 and spans diagonalLength.
        float h = this.bezierControl2.y < 0 ? this.bezierControl2.y - viewHeight : this.bezierControl2.y;
        int len = (int) Math.hypot(this.bezierControl2.x, h);
        if (len > this.diagonalLength) {
            verticalDrawable.setBounds((int) (this.bezierControl2.x - 25.0F) - len, top, (int) (this.bezierControl2.x + diagonalLength) - len, bottom);
        } else {
            verticalDrawable.setBounds((int) (this.bezierControl2.x - diagonalLength), top, (int) this.bezierControl2.x, bottom);
        }

        verticalDrawable.draw(canvas);
        canvas.restore();
    }


    /**
     * Computes the fold from touchPoint and the corner. For example, corner (800, 1000) and touch
     * (500, 800) give middle (650, 900), bezierControl1 (583.3, 1000), bezierControl2 (800, 675),
     * bezierStart1 (475, 1000), bezierEnd2 (800, 512.5) and dragDistance about 360.6.
     */
    private void calculateBezier() {
        this.middleX = ((this.touchPoint.x + this.cornerX) / 2.0F);
        this.middleY = ((this.touchPoint.y + this.cornerY) / 2.0F);
        // Each control point is where the perpendicular bisector of the touch-to-corner segment
        // meets the edge through the corner. The start and end points lie half the
        // corner-to-control distance further from the corner.
        this.bezierControl1.x = (this.middleX - (this.cornerY - this.middleY) * (this.cornerY - this.middleY) / (this.cornerX - this.middleX));
        this.bezierControl1.y = this.cornerY;
        this.bezierControl2.x = this.cornerX;
        this.bezierControl2.y = (this.middleY - (this.cornerX - this.middleX) * (this.cornerX - this.middleX) / (this.cornerY - this.middleY));
        this.bezierStart1.x = (this.bezierControl1.x - (this.cornerX - this.bezierControl1.x) / 2.0F);
        this.bezierStart1.y = this.cornerY;


        // keep the fold inside the page when the start point leaves the view
        if ((this.touchPoint.x > 0.0F) && (this.touchPoint.x < this.viewWidth) && ((this.bezierStart1.x < 0.0F) || (this.bezierStart1.x > this.viewWidth))) {
            // A start point left of the view is reflected past the right edge. The touch point is
            // then pulled toward the corner by the factor viewWidth / bezierStart1.x along its
            // line through the corner, and the fold is recomputed from the new point.
            if (this.bezierStart1.x < 0.0F) {
                this.bezierStart1.x = (this.viewWidth - this.bezierStart1.x);
            }
            float cornerDistanceX = Math.abs(this.cornerX - this.touchPoint.x);
            float scaledDistance = this.viewWidth * cornerDistanceX / this.bezierStart1.x;
            this.touchPoint.x = Math.abs(this.cornerX - scaledDistance);
            scaledDistance = Math.abs(this.cornerX - this.touchPoint.x) * Math.abs(this.cornerY - this.touchPoint.y) / cornerDistanceX;
            this.touchPoint.y = Math.abs(this.cornerY - scaledDistance);
            this.middleX = ((this.touchPoint.x + this.cornerX) / 2.0F);
            this.middleY = ((this.touchPoint.y + this.cornerY) / 2.0F);
            this.bezierControl1.x = (this.middleX - (this.cornerY - this.middleY) * (this.cornerY - this.middleY) / (this.cornerX - this.middleX));
            this.bezierControl1.y = this.cornerY;
            this.bezierControl2.x = this.cornerX;
            this.bezierControl2.y = (this.middleY - (this.cornerX - this.middleX) * (this.cornerX - this.middleX) / (this.cornerY - this.middleY));
            this.bezierStart1.x = (this.bezierControl1.x - (this.cornerX - this.bezierControl1.x) / 2.0F);

        }
        this.bezierEnd2.x = this.cornerX;
        this.bezierEnd2.y = (this.bezierControl2.y - (this.cornerY - this.bezierControl2.y) / 2.0F);
        this.dragDistance = ((float) Math.hypot(this.touchPoint.x - this.cornerX, this.touchPoint.y - this.cornerY));
        // End1 and start2 are where the lines from the touch point to each control point cross the
        // line from bezierStart1 to bezierEnd2.
        this.bezierEnd1 = this.calcCrossPoint(this.touchPoint, this.bezierControl1, this.bezierStart1, this.bezierEnd2);
        this.bezierStart2 = this.calcCrossPoint(this.touchPoint, this.bezierControl2, this.bezierStart1, this.bezierEnd2);
        // (start + 2·control + end) / 4 is the quadratic Bezier at t = 0.5, so these are the
        // midpoints of the two fold curves used by drawBackFold and drawFrontFold.
        this.bezierMiddle1.x = ((this.bezierStart1.x + this.bezierControl1.x * 2.0F + this.bezierEnd1.x) / 4.0F);
        this.bezierMiddle1.y = ((2.0F * this.bezierControl1.y + this.bezierStart1.y + this.bezierEnd1.y) / 4.0F);
        this.bezierMiddle2.x = ((this.bezierEnd2.x + this.bezierControl2.x * 2.0F + this.bezierStart2.x) / 4.0F);
        this.bezierMiddle2.y = ((2.0F * this.bezierControl2.y + this.bezierEnd2.y + this.bezierStart2.y) / 4.0F);
        Log.i("POINT", new StringBuilder().append("mMiddleX:").append(this.middleX).append(" mMiddleY:").append(this.middleY).toString());
        Log.i("POINT", new StringBuilder().append("mBezierStart1.x:").append(this.bezierStart1.x).append(" mBezierStart1.Y:").append(this.bezierStart1.y).toString());
        Log.i("POINT", new StringBuilder().append("mBezierControl1.x:").append(this.bezierControl1.x).append(" mBezierControl1.y:").append(this.bezierControl1.y).toString());
        Log.i("POINT", new StringBuilder().append("mBezierEnd1.x:").append(this.bezierEnd1.x).append(" mBezierEnd1.y:").append(this.bezierEnd1.y).toString());

    }

    /**
     * Picks the corner nearest a point by comparing it with half the width and height (integer
     * division), setting diagonalCorner as setCornerFromPoint does.
     */
    public void setTouchCorner(float x, float y) {
        if (x <= viewWidth / 2)
            this.cornerX = 0;
        else {
            this.cornerX = this.viewWidth;
        }
        if (y <= viewHeight / 2)
            this.cornerY = 0;
        else
            this.cornerY = this.viewHeight;
        if (((this.cornerX == 0) && (this.cornerY == this.viewHeight)) || ((this.cornerX == this.viewWidth) && (this.cornerY == 0))) {
            this.diagonalCorner = true;
        } else {
            this.diagonalCorner = false;
        }
    }
}
