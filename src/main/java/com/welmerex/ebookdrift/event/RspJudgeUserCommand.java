/*
 * Parses a reply that reports whether the current user is registered and exposes the answer
 * through isFlag.
 */
package com.welmerex.ebookdrift.event;

import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspJudgeUserCommand extends RspKCoolEvent{
	
	/**
	 * 判断当前用户是否注册 false：没有注册 true：注册过
	 */
	private boolean flag= false;

	public RspJudgeUserCommand(){
		super(182);
	}	
	
	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);	
		
		// Writes the whole raw response to the debug log.
		Log.d("devtag", "xml="+responseContent);
		
		// Only the XML load decides isValid, and no RETURECODE is checked. flag becomes true only
		// when REGISTED is exactly true, and it is false for an empty, missing or any other value.
		if(isValid){
			String falgStr= xmlnode.selectSingleNodeText("REGISTED");
			if (!TextUtils.isEmpty(falgStr)) {
				if (falgStr.equals("true")) {
					flag = true;
				}else {
					flag = false;
				}
			}else {
				flag = false;
			}
		}	
		return isValid;
	}

	public boolean isFlag() {
		return flag;
	}
}
