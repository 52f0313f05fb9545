/*
 * Turns the gestures reported by TouchGestureDetector into reader actions on the BaseReaderView
 * given to setListener. Taps map to a 3x3 grid of screen zones that pick previous page, next page
 * or the menu, with the side columns swapped by the turn habit setting; flings become page turns
 * by direction, and steep vertical drags adjust screen brightness. Touches are ignored while
 * disabled and for 500 ms after being re-enabled. Static flags such as isBrightnessAdjusting and
 * isVerticalSliding are set here and cleared by the detector when the finger lifts.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.device.TypeChecker;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.domain.settings.SlideEvent;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.area.ModeChecker;
import com.galvovex.apabikit.view.toast.ToastHelper;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

import java.util.Calendar;

/**
 * 手势触屏事件处理器，实现了回调接口，当触发相应事件时调用该处理器中的接口方法完成相应的操作
 *
 */
public class ReaderTouchHandler implements TapEventListener, OnGestureListener {
	
	/**
	 * The zone rectangles are static, so every instance shares them; initZones builds them lazily
	 * from the listener's display metrics.
	 */
	private static Rect zoneTopLeft;
	private static Rect zoneTopCenter;
	private static Rect zoneTopRight;
	private static Rect zoneMiddleLeft;
	private static Rect zoneCenter;
	private static Rect zoneMiddleRight;
	private static Rect zoneBottomLeft;
	private static Rect zoneBottomCenter;
	private static Rect zoneBottomRight;
	/**
	 * In pixels; applied only when isSlopEnabled is true.
	 */
	private int moveSlop = 5;									// 判断滑动的阈值
	private boolean isSlopEnabled = false;
	/**
	 * Time of the last page scroll in onScroll, used by onFling to wait slideTimeout ms before
	 * treating a fling as a slide.
	 */
	private long lastTouchTime = 0;
	private int slideTimeout = 80;
	private BaseReaderView listener = null;
	private boolean areAreasInitialized = false;
	private DisplayMetrics metrics = new DisplayMetrics();
	public static boolean isPageTurning = false;				// 判定是否翻页的标记
	public static boolean isBrightnessAdjusting = false;		// 判定是否调整亮度的标记
	public static boolean isVerticalSliding = false;		// 判定是否垂直滑动的标记
	public static boolean isTouchStarted = false;
	public static boolean isTouchBlocked = false;
	private boolean isTouchOnMenu = false;
	private boolean isEnabled = true;
	private long lastActionTime = 0;
	/**
	 * Cached brightness divisor, rebuilt only when the screen width changes.
	 */
	private BrightnessStep brightnessStep = null;
	/**
	 * Down time of the gesture that set brightnessAnchorY, so the anchor is reset once per new
	 * gesture.
	 */
	private long brightnessDownTime = -1;
	private int brightnessAnchorY = 0;
	
	/**
	 * 根据当前的触屏位置和阅读模式判断页面翻页的方向
	 * @param event
	 * 触屏事件
	 * @param mapper
	 * 存放触屏域编号的对象
	 * @return
	 * 返回翻页方向：1 上一页，2 下一页，3 菜单，-1 无
	 */
	private int resolveTurnArea(MotionEvent event, CategoryMapper mapper){
		// Zones 1, 4 and 7 form the left column and 3, 6 and 9 the right; with the normal habit
		// left means previous (1) and right next (2), otherwise they swap. Top middle 2 is always
		// previous, bottom middle 8 next, centre 5 the menu, and zone 0 (outside the grid) gives
		// -1.
		int turnArea = -1;
		if (event != null){
			int x  = (int)event.getX();                        
			int y  = (int)event.getY();
			boolean isNormalTurnHabit  = isNormalTurnHabit();
			int category = getZoneIndex(x, y);
			if (mapper != null)
				mapper.code = category;
			switch(category){
			case 1: 
			case 4: 
			case 7: 
				turnArea = isNormalTurnHabit ? 1 : 2;
				break;
			case 2: 
				turnArea = 1;
				break;
			case 3: 
			case 6: 
			case 9: 
				turnArea = isNormalTurnHabit ? 2 : 1;
				break;
			case 5: 
				turnArea = 3;
				break;
			case 8: 
				turnArea = 2;
				break;				
			default: break;
			}
		}
		return turnArea;
	}
	
	/**
	 * 判断移动的偏移量是否小于滑动阈值
	 * @param moveStep
	 * 移动偏移量
	 * @return
	 * true 偏移量小于阈值
	 */
	private boolean isWithinSlop(int moveStep){
		// With moveSlop 5, offsets from -4 to 4 count as within slop; while isSlopEnabled is false
		// no offset does.
		return isSlopEnabled && (Math.abs(moveStep) < moveSlop);
	}
	
	/**
	 * 处理滑动事件
	 * @param eventDown
	 * 按下事件
	 * @param eventUp
	 * 弹起事件
	 */
	private void handleSlideMove(MotionEvent eventDown, MotionEvent eventUp){
		int moveX = (int)(eventDown.getX() - eventUp.getX());
		int moveY = (int)(eventDown.getY() - eventUp.getY());
		boolean isWithinSlopX = isWithinSlop(moveX);
		boolean isWithinSlopY = isWithinSlop(moveY);
		// If exactly one axis is within slop, that axis is zeroed so the move counts as purely
		// along the other; when both or neither are, both offsets are kept.
		if (isWithinSlopX ^ isWithinSlopY){
			if (isWithinSlopX)
				moveX = 0;
			if (isWithinSlopY)
				moveY = 0;
		}
		MoveResult moveResult = listener.checkOperation(moveX, moveY);
		if (MoveResult.E_OK != moveResult){
			// A blocked move becomes a page turn: blocked leftward gives 1, rightward 3, upward 2,
			// downward 4.
			int direction = -1;
			if (MoveResult.E_CANNOTMOVELEFTWARD == moveResult)
				direction = 1; 
			else if (MoveResult.E_CANNOTMOVERIGHTWARD == moveResult)
				direction = 3;
			else if (MoveResult.E_CANNOTMOVEUPWARD == moveResult)
				direction = 2;
			else if (MoveResult.E_CANNOTMOVEDOWNWARD == moveResult)
				direction = 4;
			boolean allow = false;
			// In horizontal mode only direction 2 is allowed; otherwise allow is (direction == 1),
			// flipped when the normal habit is set.
			if (ModeChecker.isHorizontalMode(direction)){
				allow = (direction == 2);
			}else{
				allow = (direction == 1);
				allow ^= isNormalTurnHabit();
			}
			listener.turnPage(direction, allow);
		}
	}
	
	/**
	 * 调整屏幕亮度
	 * @param eventDown
	 * 按下事件
	 * @param eventUp
	 * 弹起事件
	 */
	private void adjustBrightness(int eventDown, int eventUp){
		int siValue= 480;
		// Positive when the finger moves up the screen, which raises brightness; at the 255 limit
		// or the 50 floor a toast is shown instead of a change.
		int siStep = eventDown - eventUp; //向上，step相应递减，向下，step相应递增
		int currentValue = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
		if (currentValue >= 255 && siStep > 0) { //最大亮度255
			int resId = R.string.reader_settings_set_screen_light_reach_max;
			ToastHelper.getInstance().showResource(listener.getContext(), resId, false);
		} else if (currentValue <= 50 && siStep < 0) { //最小亮度50
			int resId = R.string.reader_settings_set_screen_light_reach_min;
			ToastHelper.getInstance().showResource(listener.getContext(), resId, false);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			dm = listener.getContext().getResources().getDisplayMetrics();
			siValue = dm.widthPixels;
			if(siValue == 0)
				siValue = 480;
			if (brightnessStep == null || brightnessStep.screenWidth != siValue){
				int siili;
				int siStepTmp = siValue >> 1;
				if (siStepTmp == 0)
					siStepTmp = 480;
				// Half the screen width divides 205, so any width above 410 px gives 0 + 9 = 9,
				// while 400 px gives 205 / 200 + 9 = 10.
				siili = 205 / siStepTmp + 9; 
				brightnessStep = new BrightnessStep(siili, dm.widthPixels, currentValue);
			}
			
			// Integer division by the cached step: with a step of 9, a 90 px drag changes
			// brightness by 10 and drags under 9 px change nothing; the sum is then clamped to
			// 50..255.
			siStep = siStep / brightnessStep.step;
			siValue = siStep + currentValue;
			if (siValue < 50)
				siValue = 50;
			else if (siValue > 255)
				siValue = 255;
			if (siValue != SettingsInfo.getInstance().getCommonSettings().getScreenLightState()){
				SettingsInfo.getInstance().getCommonSettings().setScreenLightState(siValue);
			}
		}
	}
	
	/**
	 * 处理滑动事件
	 * @param eventDown
	 * 按下事件
	 * @param eventUp
	 * 弹起事件
	 */
	private void handleSlideGesture(MotionEvent eventDown, MotionEvent eventUp){
		// Slide setting 1 limits turns to horizontal swipes of at least 40 px; any other setting
		// lets handleSlide pick the dominant axis.
		if(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() == 1){//horizontal scroll
			int startX = (int)eventDown.getX();
			int endX = (int)eventUp.getX();
			if (Math.abs(endX-startX) < 40) 
				return;
			handleSlideDirection(startX, endX);
		} else {
			handleSlide(eventDown, eventUp);
		}
	}
	
	/**
	 * 根据触屏坐标定位触屏域
	 * @param x
	 * @param y
	 * @return
	 */
	private int getZoneIndex(int x, int y) {
		// Returns 0 for negative coordinates or points outside every zone; Rect.contains excludes
		// the right and bottom edges, so x equal to the screen width also gives 0.
		int zoneIndex = 0;
		if (x < 0 || y < 0)
			return zoneIndex;
		initZones();
		if (zoneTopLeft.contains(x, y)) {
			zoneIndex = 1;
		} else if (zoneTopCenter.contains(x, y)) {
			zoneIndex = 2;
		} else if (zoneTopRight.contains(x, y)) {
			zoneIndex = 3;
		} else if (zoneMiddleLeft.contains(x, y)) {
			zoneIndex = 4;
		} else if (zoneCenter.contains(x, y)) {
			zoneIndex = 5;
		} else if (zoneMiddleRight.contains(x, y)) {
			zoneIndex = 6;
		} else if (zoneBottomLeft.contains(x, y)) {
			zoneIndex = 7;
		} else if (zoneBottomCenter.contains(x, y)) {
			zoneIndex = 8;
		} else if (zoneBottomRight.contains(x, y)) {
			zoneIndex = 9;
		}
		return zoneIndex;
	}
	
	private boolean isTouchCooldownOver(){
		return (Calendar.getInstance().getTimeInMillis() - lastActionTime) >= 500;
	}
	
	private void initZones(){
		if (!areAreasInitialized){
			metrics = listener.getContext().getResources().getDisplayMetrics();
			// Thirds of the screen; the last column and row reach the full size to absorb the
			// remainder, so 1080 px wide gives columns 0-360, 360-720 and 720-1080.
			int width = metrics.widthPixels / 3;
			int height = metrics.heightPixels / 3;
			zoneTopLeft = new Rect( 0 , 0, width, height);
			zoneTopCenter = new Rect(width, 0, width * 2, height);
			zoneTopRight = new Rect(width * 2, 0, metrics.widthPixels, height);
			zoneMiddleLeft = new Rect(0, height, width, height * 2);
			zoneCenter = new Rect(width, height, width * 2, height * 2);
			zoneMiddleRight = new Rect(width * 2, height, metrics.widthPixels, height * 2);
			zoneBottomLeft = new Rect( 0 , height * 2, width, metrics.heightPixels);
			zoneBottomCenter = new Rect(width, height * 2, width * 2, metrics.heightPixels);
			zoneBottomRight = new Rect(width * 2, height * 2, metrics.widthPixels, metrics.heightPixels);
			areAreasInitialized = true;
		}
	}
	
	/**
	 * 判断阅读向左翻页是否为正常的翻页习惯
	 * @return
	 * true 代表正常翻页习惯，否则为普通翻页习惯
	 */
	private boolean isNormalTurnHabit(){
		return SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().isNormalHabit();
	}
	
	private boolean isMenuVisible(){
		return listener.getSelectionCallback().isMenuShowing();
	}
	
	/**
	 * 处理长按事件
	 * @param event
	 * 长按事件
	 */
	private void handleLongPressAt(MotionEvent event){
		listener.selectAtPoint(toPoint(event));
	}
	
	private Point toPoint(MotionEvent event){
		return new Point((int)event.getX(), (int)event.getY());
	}
	
	/**
	 * 处理点击事件
	 * @param event
	 * 点击事件
	 */
	private void handleTapZone(MotionEvent event){
		// The mapper receives the zone number so turnPage can be told which zone was tapped.
		CategoryMapper categoryMapper = new CategoryMapper();
		switch(resolveTurnArea(event, categoryMapper)){
		case 1:
			// When the renderer reports a page ready, the turn goes through turnPage with the
			// zone number. Otherwise, animation 3 starts a flip from the tap point and any other
			// animation turns directly.
			if (BaseReaderView.getRenderer().ready){
				listener.turnPage(categoryMapper.getCategory(), true);
			}else{
				switch(SettingsInfo.getInstance().getCommonSettings().getPageAnimation()){
				case 3:
					listener.getSelectionCallback().hideMenu();
					BaseReaderView.getRenderer().clickPrev(event);
					return;
				default:
					listener.getSelectionCallback().hideMenu();
					BaseReaderView.getRenderer().turnToPrev();
					return;
				}
			}
			break;
		case 2:
			if (BaseReaderView.getRenderer().ready){
				listener.turnPage(categoryMapper.getCategory(), false);
			}else{
				switch(SettingsInfo.getInstance().getCommonSettings().getPageAnimation()){
				case 3:
					listener.getSelectionCallback().hideMenu();
					BaseReaderView.getRenderer().clickNext(event);
					return;
				default:
					listener.getSelectionCallback().hideMenu();
					BaseReaderView.getRenderer().turnToNext();
					return;
				}
			}
			break;
		case 3:
			listener.getSelectionCallback().showMenuAndTime();
			break;
		default:break;
		}		
	}
	
	/**
	 * 处理水平方向滑动事件
	 * @param start
	 * 起始坐标
	 * @param end
	 * 终止坐标
	 */
	public void handleSlideDirection(int start, int end) {
		if (listener != null){
			boolean goForward, allow = false;
			// A rightward swipe (end > start) is direction 1 and a leftward one 3; allow is true
			// when the swipe direction matches the normal habit setting.
			goForward = (end > start);
			allow = !(isNormalTurnHabit() ^ goForward);
			int direction = goForward ? 1 : 3;
			listener.turnPage(direction, allow);
		}
	}
	
	/**
	 * 在选中区域显示选择菜单
	 * @param rect
	 * 选中区域
	 */
	public void showMenuAt(Rect rect){
		// Any visible menu is hidden before the annotation menu is opened and placed over rect.
		if (listener.getSelectionCallback().isMenuShowing()) {
        	listener.getSelectionCallback().hideMenu();
		}
        listener.getSelectionCallback().popupMenuForAnnotationEdit();
        listener.getSelectionCallback().setMenuPosition(rect);
	}
	
	/**
	 * 处理滑动
	 * @param eventDown
	 * 按下事件
	 * @param eventUp
	 * 弹起事件
	 */
	public void handleSlide(MotionEvent eventDown, MotionEvent eventUp){
		int startX = (int)eventDown.getX();
		int startY = (int)eventDown.getY();
		int endX = (int)eventUp.getX();
		int endY = (int)eventUp.getY();
		int offsetX = Math.abs(endX - startX);
		int offsetY = Math.abs(endY - startY);
		// Swipes under 40 px on both axes are ignored; otherwise the larger offset picks
		// horizontal or vertical handling.
		if (offsetX < 40 && offsetY < 40)
			return ;
		if (offsetX > offsetY){ //水平slide
			handleSlideDirection(startX, endX);
		} else {//垂直slide
			handleVerticalSlide(startY, endY);
		}
	}

	/**
	 * 设置触屏事件监听器
	 * @param listener
	 * 触屏事件监听器
	 */
	public void setListener(BaseReaderView listener) {
		this.listener = listener;
	}
	
	public void setTouchEnabled(boolean enable){
		// Re-enabling after a disable starts the 500 ms cool-down checked by isReadyForTouch.
		if (enable && !isEnabled)
			lastActionTime = Calendar.getInstance().getTimeInMillis();
		isEnabled = enable;
	}
	
	public boolean isNotReadyForTouch(){
		return !isReadyForTouch();
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// A tap on a video is consumed by playback; otherwise an open search is closed and only a
		// later tap reaches the zones. The tap is always reported as handled.
		if (!listener.playVideoAt(event))
        {	if (listener.isSearchShowing()) {
        		listener.showSearch(false);
        	}else if (event != null && !isTouchOnMenu && !isNotReadyForTouch())
        		handleTapZone(event);
        }
        return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent eventDown, MotionEvent eventUp, float moveStepX, float moveStepY) {
		if (isNotReadyForTouch() || eventDown == null || eventUp == null)
			return true;
		
		// While a selection handle is active, the drag moves the handle instead of the page.
		if (listener.isSelectionHandleActive()){
			listener.dragSelectionHandle(toPoint(eventUp));
			return true;
		}
		// While the page is scrollable, scrolling moves the page directly. The time is recorded so onFling
		// waits slideTimeout (80 ms) before treating the gesture as a slide.
		if (listener.isPageScrollable()){
            isBrightnessAdjusting = false;
            MoveResult moveResult = listener.checkOperation((int)moveStepX, (int)moveStepY);
            if(MoveResult.E_OK == moveResult){
            	isTouchStarted = true;
            	isTouchBlocked = true;
            	listener.scrollPageBy((int)moveStepX, (int)moveStepY);
                lastTouchTime = Calendar.getInstance().getTimeInMillis();
            }else{
            	isTouchBlocked = false;
            }
            return true;
		}
		if (VolumeView.sliding || ViewPagerScroll.isScrolling){
			return true;
		}
		// vertical scroll
		if (Math.abs((int)eventDown.getX() - eventUp.getX()) < Math.abs((int)eventDown.getY() - eventUp.getY())){
			isVerticalSliding = true;
		}
		// Brightness changes only when the vertical travel exceeds 8 times the horizontal, e.g. 10
		// px across and 100 px down (80 < 100).
		if (listener.isVerticalSlide()
				&& Math.abs((int) eventDown.getX() - eventUp.getX()) * 8.0F < Math.abs((int) eventDown.getY() - eventUp.getY())) {
			isBrightnessAdjusting = true;
			// The anchor is reset once per gesture and moved to the current Y after each applied
			// change, so later steps measure from the last change rather than from the first
			// touch.
			if (brightnessDownTime != eventDown.getDownTime()) {
				brightnessDownTime = eventDown.getDownTime();
				brightnessAnchorY = (int) eventDown.getY();
			}
			int lightBefore = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
			adjustBrightness(brightnessAnchorY, (int) eventUp.getY());
			if (SettingsInfo.getInstance().getCommonSettings().getScreenLightState() != lightBefore)
				brightnessAnchorY = (int) eventUp.getY();
			// The renderer view is redrawn only after more than 20 px of vertical travel.
			if (Math.abs(eventDown.getY() - eventUp.getY()) > 20.0F)
				listener.getRendererView().postInvalidate();
		}
		return true;
	}
	
	/**
	 * 处理垂直方向滑动事件
	 * @param start
	 * 起始坐标
	 * @param end
	 * 终止坐标
	 */
	public void handleVerticalSlide(int start, int end) {
		if (listener != null){
			boolean goForward, allow = false;
			SlideEvent slideEvent = SettingsInfo.getInstance().getCommonSettings().getSlideEvent();
			// Vertical turns are skipped when the slide setting is 1 or 3; a downward swipe is
			// direction 2 and allowed, an upward one direction 4 and not allowed.
			if (slideEvent.getSlideVertical() != 1 && slideEvent.getSlideVertical() != 3) { //垂直翻页
				goForward = (end > start);
				int direction = goForward ? 2 : 4;
				allow = goForward;
				listener.turnPage(direction, allow);
			}
		}
	}
	
	public boolean isReadyForTouch(){
		return isEnabled && isTouchCooldownOver();
	}

	@Override
	public boolean onDoubleTap(MotionEvent motionevent) {
		Point point = new Point((int)motionevent.getX(), (int)motionevent.getY());
		return listener.handleDoubleTap(point);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent motionevent) {
		Point point = new Point((int)motionevent.getX(), (int)motionevent.getY());
		return listener.handleDoubleTap(point);
	}
	
	public void clearAreas(){
		areAreasInitialized = false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		if (!isEnabled)
			return false;
		// If the touch misses the menu while a menu is shown, the menu is hidden and the touch
		// still counts as on the menu, so this gesture's tap and long press do nothing.
		boolean isTouchOnMenu = listener.handleTouchPoint(toPoint(event));
		if (!isTouchOnMenu && listener.getSelectionCallback().isMenuShowing()){
			listener.getSelectionCallback().hideMenu();
			this.isTouchOnMenu = true;
		}else{
			this.isTouchOnMenu = isTouchOnMenu;
		}
		return this.isTouchOnMenu;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onFling(MotionEvent eventDown, MotionEvent eventUp, float velocityX, float velocityY) {
		boolean handled = true;
		// When touch is not ready the fling is reported handled but ignored; closing the search or
		// missing events reports it unhandled.
		if (!isNotReadyForTouch()) {
			if (listener.isSearchShowing()) {
				listener.showSearch(false);
				handled = false;
			} else if (eventDown != null && eventUp != null) {
				// While the page is scrollable, a fling within 80 ms of the last scroll step is ignored.
				if (!listener.isSelectingOrTransforming()) {
					// Non-scrollable pages turn by the swipe rules in handleSlideGesture;
					// scrollable pages go through handleSlideMove, which turns only when the move
					// is blocked.
					if (!listener.isPageScrollable())
						handleSlideGesture(eventDown, eventUp);
					else if (Calendar.getInstance().getTimeInMillis() - lastTouchTime >= slideTimeout)
						handleSlideMove(eventDown, eventUp);
				}
			} else {
				handled = false;
			}
		}
		return handled;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// The tap stays unhandled unless the activated annotation type is valid; then a visible
		// menu is hidden, or else a menu is shown over the selection bounds when there are any.
		if (!TypeChecker.isValidType(listener.getActivatedAnnotationType()))
			return false;
		if (isMenuVisible()){
			listener.getSelectionCallback().hideMenu();
		}else{
			Rect rect = new Rect();
			if (listener.getSelectionBounds(rect)){
				AppLog.log("rect of menu", String.format("left %d , top %d , right %d, botttom %d", 
						rect.left, rect.top, rect.right, rect.bottom), 1);
				showMenuAt(rect);
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent motionevent) {
		// A long press first closes an open search; selection starts only when touch is ready, the
		// press did not begin on a menu and the page has text.
		if (listener.isSearchShowing()) {
        	listener.showSearch(false);
		}
		else if (motionevent != null && !isNotReadyForTouch() 
				&& !isTouchOnMenu && listener.hasText())
			handleLongPressAt(motionevent);
	}

}
