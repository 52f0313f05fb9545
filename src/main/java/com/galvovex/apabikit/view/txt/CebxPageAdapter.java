/*
 * Hands out page views to a pager. Each page comes from the host reader and is added to the
 * container, and destroyItem takes it out again. The page count has no bound. The previous and
 * next prompts show localized toasts.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.viewpage.PagerAdapter2;
import com.galvovex.cebxkit.CEBXDocWrapper;

public class CebxPageAdapter extends PagerAdapter2 {
	protected CEBXDocWrapper docWrapper = null;
	BaseReaderView pageHost = null;

	public CebxPageAdapter(BaseReaderView pageHost) {
		this.pageHost = pageHost;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public BasePageView createPage(View container, int placeHolderIndex,
			BasePageView oldPageView, int oldPageIndex) {
		// Each new page is inserted at child index 0, whatever the placeholder index or old page
		// is. The view is also the pager's key object, which is why isViewFromObject compares by
		// identity.
		BasePageView pageView = pageHost.newPageView();
		((ViewGroup) container).addView(pageView, 0);
		return pageView;
	}

	@Override
	public int getCount() {
		// Reports Integer.MAX_VALUE pages, so the count itself never ends paging.
		return Integer.MAX_VALUE;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public void showPreviousPrompt(Context c) {
		String prompt = c.getString(R.string.prompt_fixed_prevPage);
		showToast(c, prompt);
	}

	@Override
	public void showNextPrompt(Context c) {
		String prompt = c.getString(R.string.prompt_fixed_nextPage);
		showToast(c, prompt);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(View container) {
	}

}
