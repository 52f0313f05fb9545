/*
 * Abstract callback passed to the native catalog, pagination and search calls: subclasses receive
 * begin, progress and end events, and setIsStop sets a public flag that onIsStop reports back.
 */
package com.galvovex.txtkit;

public abstract class ITXTCallBackHandler {
    public boolean isStop = false;
    public boolean isCallBacking = false;

    public abstract void onBegin();
    public abstract void onUpdateProgress(long curr, long total);
    public abstract void onEnd(int errorCode);

    public boolean getIsCallBacking()
    {
        return isCallBacking;
    }

    public void setIsStop(boolean isStop)
    {
        this.isStop = isStop;
    }

    protected boolean onIsStop()
    {
        return isStop;
    }
}
