/*
 * Pager adapter that supplies page views for a fixed-layout reader. The page count comes from the
 * owner. Each page is a new view from the owner, added at index 0 of the container and removed
 * again on destroy. Reaching either end shows a toast from string resources, and the state and
 * update hooks do nothing.
 */
package com.galvovex.apabikit.view.fixedflow2;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.viewpage.PagerAdapter2;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;

public class FixedFlowPageAdapter extends PagerAdapter2 {
    protected CEBXDocWrapper doc = null;

    BaseReaderView owner = null;

    CxFlowRenderResult renderResult = new CxFlowRenderResult();

    public FixedFlowPageAdapter(BaseReaderView owner) {
        this.owner = owner;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public int getCount() {
        // The owner's page count is narrowed to int.
        return (int) owner.getPageCount();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so identity is the test.
        return view == object;
    }

    @Override
    public BasePageView createPage(View container, int position,
                                           BasePageView lastView, int lastPosition) {
        // A fresh view is made on every call, whatever lastView holds; adding at index 0 puts it
        // beneath existing children.
        BasePageView pv = owner.newPageView();
        ((ViewGroup) container).addView(pv, 0);
        return pv;
    }

    @Override
    public void showPreviousPrompt(Context c) {
        showToast(c, c.getString(R.string.prompt_fixed_prevPage));
    }

    @Override
    public void showNextPrompt(Context c) {
        showToast(c, c.getString(R.string.prompt_fixed_nextPage));
    }
}
