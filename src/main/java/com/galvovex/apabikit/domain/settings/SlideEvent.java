/*
 * Holds integer codes for horizontal and vertical slide gestures. SettingsInfo sets the vertical
 * code from kit settings and leaves the horizontal code at its initial 2.
 */
package com.galvovex.apabikit.domain.settings;

/**
 * 滑动动作类
 */
public class SlideEvent extends SettingsBaseInfo
{
    public int getSlideHorizontal()
    {
        return mSlideHorizontal;
    }
    
    public int getSlideVertical()
    {
        return mSlideVertical;
    }

    public void setSlideHorizontal(int slideH)
    {
        mSlideHorizontal = slideH;
    }

    public void setSlideVertical(int slideV)
    {
        mSlideVertical = slideV;
    }

    private int   mSlideHorizontal = 2;
    
    private int   mSlideVertical   = 3;

}
