/*
 * Parses the SHAREINFO element of a reply into public share fields: logo and redirect URLs as
 * text, and role level, title, content and an inside-display value from CDATA.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspGetUserRoleLevelEvent extends RspKCoolEvent {
	// 分享分类  1分享网页 、2 图片、 3图片链接 
	public static final int SHARE_TYPE_WEB = 1;
	public static final int SHARE_TYPE_LOCA_IMG = 2;
	public static final int SHARE_TYPE_HTTP_IMG = 3;

	/**
	 * imgResId, shareType and shareViewTitle are never filled by parserResponse; shareType starts
	 * as SHARE_TYPE_WEB.
	 */
	public int imgResId = 0;
	public int shareType = SHARE_TYPE_WEB;
	
	public String shareTitle;
	public String shareContent;
	public String shareImage;
	public String shareUrl;
	public String shareinside;
	public String shareInfo;
	public String shareViewTitle;
	
	public RspGetUserRoleLevelEvent() {
		super(ReqKCoolEvent.REQ_getUserRoleLevel_EVENT);
	}

	@Override
	public boolean parserResponse(String obj) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(obj);
		// All six values come from children of SHAREINFO, so a valid reply needs that element and
		// each CDATA child.
		if(isValid){
			XmlNode node=xmlNode.selectSingleNode("SHAREINFO");
			shareImage=node.selectSingleNodeText("LOGOURL");
			shareUrl=node.selectSingleNodeText("REDIRECTURL");
			shareInfo=node.selectSingleNode("ROLELEVEL").getCDATA();
			shareTitle=node.selectSingleNode("SHARETITLE").getCDATA();
			shareContent=node.selectSingleNode("SHARECONTENT").getCDATA();
			shareinside=node.selectSingleNode("SHOWINSIDE").getCDATA();
		}
		return isValid;
	}
	

}
