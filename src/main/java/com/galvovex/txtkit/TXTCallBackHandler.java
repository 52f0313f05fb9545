package com.galvovex.txtkit;

import java.io.Serializable;

public class TXTCallBackHandler implements Serializable
{
	private static final long serialVersionUID = -8189872839314179723L;
	
	private boolean isStop = false;
	
	// Creates and returns a handle to C++ breakCallBacking side state.
    private native long nativeCreateTXTCallBackHandler();

    // Performs any platform-specific progress update functions
    // from the native side.
    private native int nativeOnUpdateProgress(long curr, long total);
    private native int nativeOnBegin();
    private native int nativeOnEnd(int errorCode);
    private native boolean nativeOnIsStop();

    
    /** getIsStop方法用法：
     * boolean isStop = false;
     * isStop = txtCallBackHandler_instance.getIsStop();
     * if (isStop)
     * {
     * break;
     * }
     */
    protected boolean getIsStop()
	{
		return this.isStop;
	}
    
    /** setIsStop方法用法:
     * 外部调用setIsStop方法的时候，需设置txtCallBackHandler_instance.setIsStop(true)
     */
	public void setIsStop(boolean isStop)
	{
		// The Java flag is set first, so getIsStop already reports true when the native side is
		// notified.
		this.isStop = isStop;
		
		/**
		 * 为true时通知本地层，以便取消本次操作
		 */
		if(isStop)
		{
			// Only true is forwarded. Clearing the flag affects the Java side alone, and the
			// native result is ignored.
			nativeOnIsStop();
		}
		
	}
    
    
    
    /**
     * Empty defaults for progress, end and begin. A subclass overrides them to react to these
     * events.
     */
    protected void onUpdateProgress(long position, long total)
	{
		
	}
    
    protected void onEnd(int errorCode)
    {
    	
    }
    
    protected void onBegin()
    {
    	
    }
}
