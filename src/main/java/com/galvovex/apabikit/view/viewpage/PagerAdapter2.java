/*
 * Base class that supplies page views to the pager. Subclasses implement counting, creation,
 * removal and identity matching. This class owns one Toast, which the previous and next prompts
 * reuse.
 */
package com.galvovex.apabikit.view.viewpage;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.galvovex.apabikit.view.BasePageView;

// supplies page views to the scrolling view pager
public abstract class PagerAdapter2
{
    private ViewPagerObserver observer;
    private Toast toast=null;

    public abstract int getCount();
    public abstract BasePageView createPage(View contaner,int position,BasePageView recycledPage,int pageWidth);
    public abstract boolean isViewFromObject(View view, Object object);
    public abstract void destroyItem(View contaner, int position, Object object);
    public abstract void finishUpdate(View container);
    public abstract void restoreState(Parcelable state, ClassLoader loader);
    public abstract void startUpdate(View container);
    public abstract void showPreviousPrompt(Context context);
    public abstract void showNextPrompt(Context context);
    
    void setObserver(ViewPagerObserver observer)
    {
        this.observer= observer;
    }
    
    /**
     * Creates the Toast on the first call, using that call's context, and afterwards only swaps
     * its text. Repeated prompts therefore replace the shown message rather than stacking, and the
     * Toast keeps the first call's context.
     */
    public void showToast(Context context,String text)
    {
       if(toast==null)
       {
           toast=Toast.makeText(context, text, Toast.LENGTH_SHORT);
       }
       else 
       {
           toast.setText(text);
       }
       toast.show();
       
    }
}
