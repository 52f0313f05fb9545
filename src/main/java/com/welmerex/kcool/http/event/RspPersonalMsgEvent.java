/*
 * Turns a MESSAGELIST response into PersonalMsgInfo entries, one for each child element. Each
 * entry gets its id, user, type, praise flag, content, info, time and face. Exceptions raised
 * while walking the list are printed and swallowed, and a load failure is logged with the raw XML.
 * The isRead flag comes from the constructor and is only reported back to the caller.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;

import com.welmerex.kcool.model.PersonalMsgInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspPersonalMsgEvent extends RspKCoolEvent {

	/**
	 * Appended to by parserResponse and never cleared, so entries accumulate across parses on one
	 * instance.
	 */
	private ArrayList<PersonalMsgInfo> mPersionMsgInfos = new ArrayList<PersonalMsgInfo>();
	/**
	 * Set only by the constructor and not consulted while parsing.
	 */
	private boolean isRead = false;
	public RspPersonalMsgEvent(boolean isRead) {
		super(ReqKCoolEvent.REQ_FINDUNREADMSG_EVENT);
		this.isRead = isRead;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			// An exception part way through, such as ISPRAISE "yes" failing Integer.parseInt,
			// stops the loop. Entries added before it stay in the list, and isValid stays true.
			try {
				XmlNode node = xmlNode.selectSingleNode("MESSAGELIST");
				if (node != null) {
					XmlNodeList nodeList = node.selectChildNodes();
					if (nodeList != null && nodeList.count() > 0) {
						int count = nodeList.count();
						for (int i = 0; i < count; i++) {
							XmlNode child = nodeList.get(i);
							PersonalMsgInfo knoInfo = new PersonalMsgInfo();
							knoInfo.mDisId = child.selectSingleNodeText("DISID");
							knoInfo.mUserName = child.selectSingleNodeText("USERNAME");
							knoInfo.mDisType = child.selectSingleNodeText("DISTYPE");
							String isPraiseStr = child.selectSingleNodeText("ISPRAISE");
							// An empty or missing ISPRAISE leaves mIsPraise as the PersonalMsgInfo
							// default; only the number 1 gives true, so "2" gives false.
							if(!TextUtils.isEmpty(isPraiseStr)){								
								knoInfo.mIsPraise = Integer.parseInt(isPraiseStr) == 1;
							}
							XmlNode cdata = child.selectSingleNode("MSGCONTENT");
							// CDATA whose trimmed text is the word "null" is treated as absent,
							// and the field keeps its default.
							if (cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null")) {
								knoInfo.mMsgContent = cdata.getCDATA();
							}
							cdata = child.selectSingleNode("DISINFO");
							if (cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null")) {
								knoInfo.mDisInfo = cdata.getCDATA();
							}
							knoInfo.mTime = child.selectSingleNodeText("TIME");
							knoInfo.mUserFace = child.selectSingleNodeText("USERFACE");
							mPersionMsgInfos.add(knoInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When loading fails, the whole input is written to the debug log.
			Logger.debugMessage("RspPersonalMsgEvent.parserResponse(): load XML error == " + xml);
		}
		return isValid;
	}
	
	public ArrayList<PersonalMsgInfo> getPersonalMsgInfos(){
		return mPersionMsgInfos;
	}
	
	public boolean isRead(){
		return isRead;
	}
	
	
}
