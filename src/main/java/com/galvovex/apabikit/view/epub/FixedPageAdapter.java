/*
 * Supplies pages to the ViewPagerScroll, which gets its margins from the handler. Every request
 * returns a new view from the handler, placed first in the container, whatever the position or
 * recycled page. The count is Integer.MAX_VALUE, so paging has no end here. Destroying a page
 * removes it from the container, and a view matches only itself. The constructor casts its
 * argument to EpubReadingViewHandler, so no other reader type can be passed.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.apabikit.view.viewpage.PagerAdapter2;
import com.galvovex.cebxkit.CEBXDocWrapper;

/**
 * Pager adapter whose pages all come from the reader's newPageView.
 */
public class FixedPageAdapter extends PagerAdapter2 {
    protected CEBXDocWrapper docWrapper = null;
    BaseReaderView host = null;

    public FixedPageAdapter(BaseReaderView reader) {
        this.host = (EpubReadingViewHandler) reader;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public BasePageView createPage(View container, int position, BasePageView recycledPage, int pageWidth) {
        BasePageView docUI = host.newPageView();
        ((ViewGroup) container).addView(docUI, 0);
        return docUI;
    }

    @Override
    public void showPreviousPrompt(Context context) {
        this.showToast(context, context.getString(R.string.prompt_fixed_prevPage));
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public void showNextPrompt(Context context) {
        this.showToast(context, context.getString(R.string.prompt_fixed_nextPage));
    }

    @Override
    public void finishUpdate(View container) {

    }

}
