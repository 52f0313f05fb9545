/*
 * Serves the pager in fixed-page mode and reports the largest int as its page count. Page views
 * come from the host reader view: createPage inserts a new one at the front of the container and
 * destroyItem removes it. Because the returned object is the view itself, isViewFromObject matches
 * by identity. The update and state hooks are empty, and the boundary prompts reuse the parent's
 * single toast.
 */
package com.galvovex.apabikit.view.viewpage;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.apabikit.view.BaseReaderView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;

public class FixedPagerAdapter extends PagerAdapter2
{

    protected CEBXDocWrapper document=null;
    BaseReaderView host=null;
    CxFlowRenderResult renderResult=new CxFlowRenderResult();
    
    public FixedPagerAdapter(BaseReaderView host) 
    {
        this.host=host;
    }
   
    @Override
    public int getCount() 
    {
       // With Integer.MAX_VALUE, every position from 0 up to the largest int falls inside the
       // count.
       return Integer.MAX_VALUE; 
    }

    @Override
    public BasePageView createPage(View contaner, int position,
            BasePageView recycledPage, int pageWidth) 
    {
         BasePageView pageView=host.newPageView();
           ((ViewGroup)contaner).addView(pageView,0);
        return pageView;
    }

    @Override
    public void destroyItem(View contaner, int position, Object object) {
        ((ViewGroup)contaner).removeView(((View) object));
    }

    @Override
    public void finishUpdate(View container) {
        
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        
    }

    @Override
    public void startUpdate(View container) {
        
    }

    @Override
    public void showPreviousPrompt(Context context) 
    {
        this.showToast(context,context.getString(R.string.prompt_fixed_prevPage));
    }
    
    @Override
    public void showNextPrompt(Context context) 
    {
       this.showToast(context,context.getString(R.string.prompt_fixed_nextPage));
    }

}
