/*
 * Holds one progress bar's id, start time and source stream number.
 */
package com.welmerex.kcool.push;

public class PushProgressInfo {
	public  String id;//进度条ID
	public long   starttime=0;//进度条启动时间
	public int	  progressclass=0;//进度条是哪个流水发过来的
}
