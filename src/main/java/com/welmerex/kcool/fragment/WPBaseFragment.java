package com.welmerex.kcool.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;

import com.welmerex.kcool.activity.WPMsgDetailActivity;

/**
 * The activity builds its pages through the constructor with arguments, which the ValidFragment
 * suppression allows. The empty constructor is for the system, which recreates a restored page
 * by class name; WPMsgDetailActivity then replaces that page with a newly built one.
 */
@SuppressLint({
    "NewApi", "ValidFragment"
})
public abstract class WPBaseFragment extends Fragment
{
    protected Context                               context;

    protected String                                itemId;
    protected String                                disId;
    protected WPMsgDetailActivity.OnWPReqOperatorListener reqOperatorListener;

    public WPBaseFragment()
    {
    }

    // Subclasses get the context, the itemId and disId strings and the request listener once, when
    // they are built.
    public WPBaseFragment(Context context, String itemId, String disId,
            WPMsgDetailActivity.OnWPReqOperatorListener reqOperatorListener)
    {
        super();
        this.context = context;
        this.itemId = itemId;
        this.disId = disId;
        this.reqOperatorListener = reqOperatorListener;
    }

}
