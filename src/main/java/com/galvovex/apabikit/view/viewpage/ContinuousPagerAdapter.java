/*
 * Supplies the reader's pager with page views from the host reader view. createPage inserts each
 * new view into the container and returns the view itself, and destroyItem removes that same
 * object again, which is why isViewFromObject can match by identity. The update and state hooks do
 * nothing. The previous and next prompts show a short message through the toast owned by the
 * parent class.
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

public class ContinuousPagerAdapter extends PagerAdapter2
{
    protected CEBXDocWrapper document=null;
    BaseReaderView host=null;
    CxFlowRenderResult renderResult=new CxFlowRenderResult();
    
    /**
     * The host is the only source of page views, so createPage throws a NullPointerException if
     * the host passed here is null.
     */
    public ContinuousPagerAdapter(BaseReaderView host) {
        this.host=host;  
    }
   
    @Override
    public int getCount() 
    {
       // A single page holds the shared navigator view.
       return 1;
    }

    @Override
    public BasePageView createPage(View contaner, int position,
            BasePageView recycledPage, int pageWidth) {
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
    public void showPreviousPrompt(Context context) {
        this.showToast(context,context.getString(R.string.prompt_fixed_prevPage));
    }
    
    @Override
    public void showNextPrompt(Context context) {
        this.showToast(context,context.getString(R.string.prompt_fixed_nextPage));   
    }
}
