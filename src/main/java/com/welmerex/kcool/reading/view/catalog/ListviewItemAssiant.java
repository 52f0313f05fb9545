/*
 * Abstract helper for a catalog list row: subclasses build the row view for the expanded or
 * collapsed state, expose its title, description and expand views, and set text and colour on
 * them.
 */
package com.welmerex.kcool.reading.view.catalog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class ListviewItemAssiant {
    protected View mMainView = null;
    protected boolean mIsExpand = false;
    public abstract View getListItemView(boolean expand, LayoutInflater inflater);
    public abstract View getTitleView();
    public abstract View getDescriptionView();
    public abstract View getExpandView();
    public abstract void setText(TextView textView, String text);
    public abstract void setTextColor(TextView textView, int color);
}
