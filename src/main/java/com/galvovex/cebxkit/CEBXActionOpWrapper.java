/*
 * Wraps a native action-op handle kept as a long in mXEKActionOp, which the native getters read to
 * report the action's base, type, URI and goto destinations. The XEK_*_ACTION constants list the
 * action type codes, from 0 for unknown to 9 for run-script.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonGotoDest;

public class CEBXActionOpWrapper {
 // ActionOp 类型值
	public native String GetBase();
	public native int GetType();
	public native String GetURI();
	/**
	 * Takes a destination object made by the caller for the native side to work on; the boolean
	 * carries the native result.
	 */
	public native boolean GetGotoDest(CommonGotoDest gotoDest);
	public native boolean GetGotoRDest(CxGotoRDest gotoRDest);
	public static final int XEK_UNKNOWN_ACTION = 0;
	public static final int XEK_GOTO_ACTION =1;				//Goto
	public static final int XEK_GOTOR_ACTION =2;				//GotoR
	public static final int XEK_LAUNCH_ACTION =3;				//Launch
	public static final int XEK_URI_ACTION =4;					//Uri
	public static final int XEK_SOUND_ACTION =5;				//Sound
	public static final int XEK_MOVIE_ACTION =6;				//Movie
	public static final int XEK_SUBMIT_ACTION =7;				//Submit
	public static final int XEK_RESET_ACTION =8;                // Reset
	public static final int XEK_RUNSCRIPT_ACTION=9;             // RunScript
	
	 public long GetXEKActionOp() {
	    return mXEKActionOp;
	  }

	  /**
	   * A new wrapper holds 0 until this is set, so set the handle before calling any native
	   * getter.
	   */
	  public void SetXEKActionOp(long actionOp) {
	    mXEKActionOp = actionOp;
	  }

	  // 内部成员
	  private long mXEKActionOp;

	  // 构造方法
	  public CEBXActionOpWrapper() {
	    // 初始化函数
	    mXEKActionOp = 0;
	  }
}
