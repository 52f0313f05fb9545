/*
 * Holds the detail of a hot-spot map after parsing: the HOTDOTINFO CDATA plus four text fields.
 * Those fields say whether the user has praised the map, give the praise and comment totals, and
 * say whether it is the opening map. Fields are filled only when the XML loads; otherwise they
 * keep their earlier values. Three of the status fields also have setters, which overwrite the
 * parsed values directly.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/*******************************************************************************
 *        Module:RspFindMapDetailEvent.java 
 *        Description: 响应查询热点地图详情结果
 ******************************************************************************/
public class RspFindMapDetailEvent extends RspKCoolEvent {

     private String mapDetail;
     
     /**
      * These values are kept as the response text; nothing here converts them to numbers or
      * booleans.
      */
     private String  OPERATETYPE;//是否赞过
     private String  PRAISECOUNT;//点赞总数
     private String  COMMMENTCOUNT;//评论总数
     private String  OPENMAP;//是否为首图
   
     public RspFindMapDetailEvent() {
    	 super(ReqKCoolEvent.REQ_findMapDetail_EVENT);
     }
    
    public String getMapDetail() {
		return mapDetail;
	}

	@Override
	public boolean parserResponse(String xml) {
		  XmlNode root = new XmlNode();
		  isValid = root.loadXml(xml);
		  if(isValid) {
				// HOTDOTINFO is read only when present; a loaded response lacking it
				// leaves mapDetail empty. The remaining fields are plain text reads.
				mapDetail=root.selectSingleNode("HOTDOTINFO") != null ? root.selectSingleNode("HOTDOTINFO").getCDATA() : "";
				OPERATETYPE=root.selectSingleNodeText("OPERATETYPE");
				PRAISECOUNT=root.selectSingleNodeText("PRAISECOUNT");
				COMMMENTCOUNT=root.selectSingleNodeText("COMMMENTCOUNT");
				OPENMAP=root.selectSingleNodeText("OPENMAP");
		  }
		 return isValid;
	}
	
	/**
	 * 获取点赞操作OPERATETYPE
	 */
	public String getOPERATETYPE() {
		return OPERATETYPE;
	}
	public void setOPERATETYPE(String oPERATETYPE) {
		OPERATETYPE = oPERATETYPE;
	}
	public String getPRAISECOUNT() {
		return PRAISECOUNT;
	}
	public void setPRAISECOUNT(String pRAISECOUNT) {
		PRAISECOUNT = pRAISECOUNT;
	}
	public String getCOMMMENTCOUNT() {
		return COMMMENTCOUNT;
	}
	public void setCOMMMENTCOUNT(String cOMMMENTCOUNT) {
		COMMMENTCOUNT = cOMMMENTCOUNT;
	}
	public String getOPENMAP() {
		return OPENMAP;
	}

}
