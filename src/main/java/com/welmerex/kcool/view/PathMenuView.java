/*
 * Builds a popup menu of five labelled image buttons placed on a diagonal from one screen corner
 * toward the centre. It animates them in when the view is built and dismisses the popup held in
 * CooperationFragment.functionMenuPopWindow after a click. setupViews creates the buttons and
 * derives their margins from the screen size and the corner chosen by the position attribute, then
 * showMenu attaches them and runs startAnimationIn. The button list, the corner, the offsets and
 * the exit animation are static, so they are shared across instances and the most recently built
 * view defines them. startAnimationOut reverses the entrance and schedules the popup dismissal
 * through the static handler.
 */
package com.welmerex.kcool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.WMDynamicCreateActivity;
import com.welmerex.kcool.activity.WMFriendAddActivity;
import com.welmerex.kcool.activity.WSChatAddActivity;
import com.welmerex.kcool.activity.WSCreateActivity;
import com.welmerex.kcool.fragment.CooperationFragment;

import java.util.ArrayList;
import java.util.List;

public class PathMenuView extends FrameLayout{

	private Context cContext;
	private ImageView cImageViewHome;
	private int WIDTH = 0;
	private int HEIGHT = 0;
	
	/**
	 * Static, so every instance shares one list; each setupViews call replaces it, and the click
	 * listener and startAnimationOut act on the list built last. Order matters because the
	 * listener maps indices 0 to 4 to actions.
	 */
	private static List<ImageTextButton> cMenuImageViews;

	private float Density;
	/**
	 * Corner index 0 to 3, matching the constants below; static, so each attrs constructor
	 * overwrites it, and the one-argument constructor keeps whatever value is already stored (0 at
	 * class load).
	 */
	private static int position = 0;
	private static boolean isMenuShow = true;
	
	private static final int LEFT_TOP = 0;
	private static final int RIGHT_TOP = 1;
	private static final int RIGHT_BOTTOM = 2;
	private static final int LEFT_BOTTOM = 3;
	
	/**
	 * These start values are replaced in setupViews by density-scaled pixels before any animation
	 * reads them.
	 */
	private static int xOffset = 15;
	private static int yOffset = -50;
	/**
	 * Duration in milliseconds for every alpha, scale and translate step, and the delay before the
	 * exit animation dismisses the popup.
	 */
	private static int animotionTime = 350;

	public PathMenuView(Context context) {
		super(context);
		setupViews(context);
	}

	public PathMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cContext = context;
		// Reads the corner from the first styled attribute, defaulting to RIGHT_BOTTOM; it must be
		// stored before setupViews because the layout switch and both animations read it.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PathMenuView);
		position = typedArray.getInt(0,
				RIGHT_BOTTOM);
		typedArray.recycle();

		setupViews(context);
	}
	
	/**
	 * Shared by the five buttons and the hidden home image. It finds the clicked view by reference
	 * among the list entries and runs that entry's action (a broadcast for index 0, an activity
	 * launch for 1 to 4). It then dismisses the popup in every case, so clicking the home image
	 * only dismisses.
	 */
	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			if ( v == cMenuImageViews.get(0)) {
				getContext().sendBroadcast(new Intent("SKMKNOBYKNOSEARCH"));
			}
			if ( v == cMenuImageViews.get(1)) {
				Intent intent = new Intent(getContext(),WSCreateActivity.class);
				((Activity) cContext).startActivity(intent);
			}
			
			if ( v == cMenuImageViews.get(2)) {
				Intent intent = new Intent(getContext(),WSChatAddActivity.class);
				getContext().startActivity(intent);
			}
			
			if ( v == cMenuImageViews.get(3)) {
				   Intent intent = new Intent(getContext(),WMFriendAddActivity.class);
				   getContext().startActivity(intent);
								
			}
			
			if ( v == cMenuImageViews.get(4)) {
				   Intent intent = new Intent(getContext(),WMDynamicCreateActivity.class);
				   ((Activity) cContext).startActivity(intent);
								
			}
			
			 dissmisspop();
		}
	};

	/**
	 * Builds the five buttons in the fixed order the click listener depends on, then positions
	 * them for the current corner; the home image is added but GONE, so it takes no space.
	 */
	private void setupViews(Context context) {
		cMenuImageViews = new ArrayList<ImageTextButton>();
		
		ImageTextButton searchImageView = new ImageTextButton(getContext());
		searchImageView.setBackgroundResource(R.drawable.knowledge);
		searchImageView.setText("查找知识");
		searchImageView.setOnClickListener(listener);
		searchImageView.setLayoutParams();
		cMenuImageViews.add(searchImageView); 

		ImageTextButton createZoneImageView = new ImageTextButton(getContext());
		createZoneImageView.setBackgroundResource(R.drawable.collaborate);
		createZoneImageView.setText("创建协作");
		createZoneImageView.setOnClickListener(listener);
		createZoneImageView.setLayoutParams();
		cMenuImageViews.add(createZoneImageView); 
		
		
		ImageTextButton createChatImageView = new ImageTextButton(getContext());
		createChatImageView.setBackgroundResource(R.drawable.chat);
		createChatImageView.setText("发起联系");
		createChatImageView.setOnClickListener(listener);
		createChatImageView.setLayoutParams();
		cMenuImageViews.add(createChatImageView); 		
		
		ImageTextButton addFriendView = new ImageTextButton(getContext());
		addFriendView.setBackgroundResource(R.drawable.friend);
		addFriendView.setText("查找同事");
		addFriendView.setOnClickListener(listener);
		addFriendView.setLayoutParams();
		cMenuImageViews.add(addFriendView);
		
		ImageTextButton shareContactImageView = new ImageTextButton(getContext());
		shareContactImageView.setBackgroundResource(R.drawable.share);
		shareContactImageView.setText("分享同事圈");
		shareContactImageView.setOnClickListener(listener);
		shareContactImageView.setLayoutParams();
		cMenuImageViews.add(shareContactImageView); 

		cContext = getContext();
		
		HEIGHT = cContext.getResources().getDisplayMetrics().heightPixels;
		WIDTH = cContext.getResources().getDisplayMetrics().widthPixels;
		Density = cContext.getResources().getDisplayMetrics().density;

		// Density-scaled offsets used by the translate animations: at density 3.0, 10.667 * 3 =
		// 32.001 gives xOffset 32 and 8.667 * 3 = 26.001 gives yOffset 26.
		xOffset = (int)(10.667 * Density);
		yOffset = (int)(8.667 * Density);
		cImageViewHome = new ImageView(cContext);
		cImageViewHome.setImageResource(R.drawable.add);
		cImageViewHome.setOnClickListener(listener);
		cImageViewHome.setVisibility(View.GONE);
		addView(cImageViewHome);

		// This cast works because addView above has already given the view default FrameLayout
		// params.
		FrameLayout.LayoutParams cHomeparams = (FrameLayout.LayoutParams) cImageViewHome.getLayoutParams();
		cHomeparams.width = LayoutParams.WRAP_CONTENT;
		cHomeparams.height = LayoutParams.WRAP_CONTENT;
 
		// Spreads the five items over half the screen in four steps: on a 1080 x 1920 screen
		// width_padding is 1080 / 8 = 135 and height_padding is 1920 / 8 = 240.
		int width_padding = WIDTH / (2 * (cMenuImageViews.size() - 1));
		int height_padding =  HEIGHT / (2 * (cMenuImageViews.size() - 1));
		
		switch (position) {
			case 0:
				cHomeparams.gravity = Gravity.LEFT | Gravity.TOP;

				for (int i = 0; i < cMenuImageViews.size(); i++) {
					// The item is attached first so that getLayoutParams returns editable
					// FrameLayout params.
					addView(cMenuImageViews.get(i));

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cMenuImageViews.get(i).getLayoutParams();
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;
					// With the 1080 x 1920 example, item 0 gets leftMargin 540 - 135 * 4 = 0 and
					// topMargin 960, and item 4 gets leftMargin 540 and topMargin 960 - 240 * 4 =
					// 0. The first item therefore sits on the left edge halfway down, and the last
					// sits at the centre line on the top edge.
					params.leftMargin = WIDTH / 2 - width_padding * ((cMenuImageViews.size() - i) - 1);
					params.topMargin = (HEIGHT / 2) - height_padding * i;
					params.gravity = Gravity.LEFT | Gravity.TOP;

					cMenuImageViews.get(i).setLayoutParams(params);
				}
				break;

			case 1:
				cHomeparams.gravity = Gravity.RIGHT | Gravity.TOP;

				for (int i = 0; i < cMenuImageViews.size(); i++) {
					addView(cMenuImageViews.get(i));

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cMenuImageViews.get(i).getLayoutParams();
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;
					// Same numbers as case 0, measured from the right edge instead of the left.
					params.rightMargin = WIDTH / 2 - width_padding * ((cMenuImageViews.size() - i) - 1);
					params.topMargin = (HEIGHT / 2) - height_padding * i;
					params.gravity = Gravity.RIGHT | Gravity.TOP;

					cMenuImageViews.get(i).setLayoutParams(params);
				}
				break;

			case 2:
				cHomeparams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

				for (int i = 0; i < cMenuImageViews.size(); i++) {
					addView(cMenuImageViews.get(i));

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cMenuImageViews.get(i).getLayoutParams();
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;
					// Mirrors case 0 from the right-bottom corner, so the items form a diagonal
					// toward the centre.
					params.rightMargin = WIDTH / 2 - width_padding * ((cMenuImageViews.size() - i) - 1);
					params.bottomMargin = (HEIGHT / 2) - height_padding * i;
					params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

					cMenuImageViews.get(i).setLayoutParams(params);
				}
				break;

			case 3:
				cHomeparams.gravity = Gravity.LEFT | Gravity.BOTTOM;

				for (int i = 0; i < cMenuImageViews.size(); i++) {
					addView(cMenuImageViews.get(i));

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cMenuImageViews.get(i).getLayoutParams();
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;
					params.leftMargin = WIDTH / 2 - width_padding * ((cMenuImageViews.size() - i) - 1);
					params.bottomMargin = (HEIGHT / 2) - height_padding * i;
					params.gravity = Gravity.LEFT | Gravity.BOTTOM;

					cMenuImageViews.get(i).setLayoutParams(params);
				}
				break;

			default:
				break;
		}

		// Applied after the switch so the corner gravity chosen there takes effect.
		cImageViewHome.setLayoutParams(cHomeparams);
		
		// Items were only attached to compute their layout params; showMenu() re-adds them.
		for (int i = 0; i < cMenuImageViews.size(); i++)
		{
			removeView(cMenuImageViews.get(i)); 
		}
		 // Re-attaches the items with their computed margins and starts the entrance animation.
		 showMenu();

	}
 
	/**
	 * Plays the entrance. Each item fades in and grows from its own bottom-right corner while
	 * sliding from a point near the anchoring corner to its laid-out position; all durations come
	 * from animotionTime.
	 */
	@SuppressWarnings("unused")
	private void startAnimationIn(int duration) {
		for (int i = 0; i < cMenuImageViews.size(); i++) { 
			
			AnimationSet set = new AnimationSet(true);
			 
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(animotionTime);
			alpha.setFillAfter(true);
			set.addAnimation(alpha);

			ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
			scaleAnimation.setDuration(animotionTime);
			set.addAnimation(scaleAnimation);

			MarginLayoutParams mlp = (MarginLayoutParams) cMenuImageViews.get(i).getLayoutParams();
			TranslateAnimation animation = null;
			
			switch (position) {
				case 0:
					// Starting at minus the margins puts the item at the anchoring corner, nudged
					// inward by xOffset and yOffset; it ends at 0, its laid-out spot.
					animation = new TranslateAnimation(-mlp.leftMargin + xOffset, 0, -mlp.topMargin + yOffset, 0);
					break;
				case 1:
					// Right and bottom margins place the view left of and above the corner, so
					// positive start values move it back toward the right or bottom corner.
					animation = new TranslateAnimation(mlp.rightMargin - xOffset, 0, -mlp.topMargin + yOffset, 0);
					break;
				case 2:
					animation = new TranslateAnimation(mlp.rightMargin - xOffset, 0, -yOffset + mlp.bottomMargin, 0);
					break;
				case 3:
					animation = new TranslateAnimation(-mlp.leftMargin + xOffset, 0, -yOffset + mlp.bottomMargin, 0);
					break;
				default:
					break;
			}

			animation.setFillAfter(true);
			animation.setDuration(animotionTime);
			// Staggers the items by up to 50 ms using integer division: for five items the offsets
			// are 0, 12, 25, 37 and 50 ms, so index 0 moves first.
			animation.setStartOffset((i * 50) / (cMenuImageViews.size() - 1));
			animation.setInterpolator(new AccelerateInterpolator(2f));
			set.addAnimation(animation);

			cMenuImageViews.get(i).startAnimation(set);
		}
	}

	/**
	 * Plays the entrance in reverse, fading, shrinking and sliding each item back toward the
	 * anchoring corner, then dismisses the popup. It is static and uses the shared list and
	 * position, so a view must have been set up first.
	 */
	public static void startAnimationOut(int duration) {
		for (int i = 0; i < cMenuImageViews.size(); i++)
		{
			AnimationSet set = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(animotionTime);
			alpha.setFillAfter(true);
			set.addAnimation(alpha);

			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
			scaleAnimation.setDuration(animotionTime);
			set.addAnimation(scaleAnimation);

			MarginLayoutParams mlp = (MarginLayoutParams) cMenuImageViews.get(i).getLayoutParams();
			TranslateAnimation animation = null;
			
			switch (position) {
				case 0:
					animation = new TranslateAnimation(0, -mlp.leftMargin + xOffset, 0, -mlp.topMargin + yOffset);
					break;
				case 1:
					animation = new TranslateAnimation(0, mlp.rightMargin - xOffset, 0, -mlp.topMargin + yOffset);
					break;
				case 2:
					animation = new TranslateAnimation(0, mlp.rightMargin - xOffset, 0, -yOffset + mlp.bottomMargin);
					break;
				case 3:
					animation = new TranslateAnimation(0, -mlp.leftMargin + xOffset, 0, -yOffset + mlp.bottomMargin);
					break;
				default:
					break;
			}

			animation.setFillAfter(true);
			animation.setDuration(animotionTime);
			// Reverse stagger: (5 - i) * 50 / 4 gives 62, 50, 37, 25 and 12 ms, so the last item
			// leaves first.
			animation.setStartOffset(((cMenuImageViews.size() - i) * 50) / (cMenuImageViews.size() - 1));
			animation.setInterpolator(new DecelerateInterpolator(2f));
			set.addAnimation(animation);
			
			cMenuImageViews.get(i).startAnimation(set);
			// Dismiss the popup once the out animation has had time to run.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(animotionTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// One message is sent per item; after the first, dissmisspop finds the popup
					// no longer showing and does nothing.
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	/**
	 * When attached to an animation, its end dismisses the popup while isMenuShow is true;
	 * otherwise it only sets the flag back to true.
	 */
	static Animation.AnimationListener animListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation arg0) {
			if (isMenuShow) {
				dissmisspop();
			} else {
				isMenuShow = true;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	};

	/**
	 * Carries the dismissal from the sleeping worker threads onto this handler's looper thread,
	 * where the popup is dismissed.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmisspop();
		}
	};

	private void showMenu() {

		for (int i = 0; i < cMenuImageViews.size(); i++) {
			addView(cMenuImageViews.get(i)); 
		}
		
		startAnimationIn(200);
		
	} 
	
	@SuppressWarnings("unused")
	private static void hiddenMenu() {

	}

	/**
	 * Works only on the popup held statically by CooperationFragment. A null or hidden popup is
	 * skipped, and an exception while dismissing is printed rather than thrown.
	 */
	private static void dissmisspop() {
		if (null != CooperationFragment.functionMenuPopWindow && CooperationFragment.functionMenuPopWindow.isShowing()) {
			try {
				CooperationFragment.functionMenuPopWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
 

}
