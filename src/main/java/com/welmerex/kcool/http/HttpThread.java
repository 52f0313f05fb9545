/*
 * Runs one request off the calling thread: the two push event types go through the push-server
 * route and all others through the SOAP route. The outcome is then reported to the Handler as a
 * Message whose what is the command type, whose arg1 is SUCC_OPERATE or FAIL_OPERATE and whose obj
 * is the response. A valid timeout response is instead announced by a broadcast and sends no
 * Handler message.
 */
package com.welmerex.kcool.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqRegistDirectPushEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.push.RepRegpushServerEvt;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Logger;

public class HttpThread extends Thread
{
	private Handler mHandler = null;
	private ReqKCoolEvent mReqEvent = null;
	private RspKCoolEvent mRspEvent = null;
	private Context context;
	
	public static final String BROASTCAST_TIME_OUT_EVENT = "broastcast_time_out_event";
	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;
	
	public HttpThread(Handler handler,ReqKCoolEvent reqEvent,Context context)
	{
		mHandler = handler;
		mReqEvent = reqEvent;
		this.context = context;
	}
	 
	@Override
	public void run()
	{
		try {
			if(mReqEvent instanceof ReqRegistDirectPushEvent || mReqEvent instanceof RepRegpushServerEvt){
				mRspEvent = HttpManager.doPostPushServerEvent(mReqEvent, context);
			}else{
				mRspEvent = HttpManager.doPostWebServiceEvent(mReqEvent, context);
			}
			// A null or invalid response, or any exception below, is reported as a failure.
			if(mRspEvent != null && mRspEvent.isValidResult())
			{
				if(mRspEvent.getType() == ReqKCoolEvent.REQ_TIMEOUT_EVENT) {
					if(context != null) {
						ActivityUtil.sendBroastCast(BROASTCAST_TIME_OUT_EVENT, context);
					}
				} else {
					postOperationResult(true);
				}
			}
			else
			{
				Logger.e("接口通信失败!!!   方法名 ："+mReqEvent.getMethodName());
				postOperationResult(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			postOperationResult(false);
			Logger.e("接口通信异常,原因是："+e.getMessage());
		}
	}
	
	private void postOperationResult(boolean isSucc)
	{
		if(mHandler != null)
		{
			Message msg = new Message();
			msg.what = mReqEvent.getCmdType();
			if(mRspEvent != null){
				// Forces the response's validity to match the outcome being reported.
				mRspEvent.setisValid(isSucc ? isSucc : false);
				msg.obj = mRspEvent;
			}
			// obj stays null when there is no response, so receivers must check arg1 before using
			// obj.
			msg.arg1 = isSucc ? SUCC_OPERATE : FAIL_OPERATE;
			mHandler.sendMessage(msg);
		}
	}
}
