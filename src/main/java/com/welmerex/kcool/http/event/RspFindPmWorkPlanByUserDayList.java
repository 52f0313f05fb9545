/*
 * Parses one day's work plan for a user. parserResponse goes on only when RETURECODE is "success".
 * It reads the header fields ISEDIT, WPID, AUTHID, LASTEDITTIME and EDITID from RESULTDATE, fills
 * a map of achievement values from CONTENTLIST and fills a list of edit records from EDITLIST. The
 * getters return these values, or their defaults until a successful parse.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.bank.AchievementValueBen;
import com.welmerex.kcool.bank.EditInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RspFindPmWorkPlanByUserDayList extends RspKCoolEvent {
	
	public RspFindPmWorkPlanByUserDayList() {
		super(ReqKCoolEvent.REQ_ReqFindPmWorkPlanByUserDayList);
	}
	
	/**
	 * The getters return these empty-string defaults before any parse or after a non-success code;
	 * WPID has no initializer and so starts null.
	 */
	private String AUTHID = "";
	private String ISEDIT = "";
	private String LASTEDITTIME = "";
	private String WPID;
	private String EDITID="";
	/**
	 * Keys are the zero-based positions of the CONTENTLIST children as strings, so the third item
	 * is stored under "2". A HashMap does not iterate in key order, so callers must look entries
	 * up by these index strings to keep document order.
	 */
	private HashMap<String,AchievementValueBen> maps = new HashMap<String,AchievementValueBen>();
	private List<EditInfo> editLists = new ArrayList<EditInfo>();
	
	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if(isValid){
			// Any code other than "success" marks the response invalid and returns before any
			// field is read, so values from an earlier parse stay in place.
			if(!xmlnode.selectSingleNodeText("RETURECODE").equals("success")){
				   isValid=false;
				   return isValid;
			  }
		    XmlNode RESULTDATE = xmlnode.selectSingleNode("RESULTDATE");
		    ISEDIT = RESULTDATE.selectSingleNodeText("ISEDIT");
		    WPID = RESULTDATE.selectSingleNodeText("WPID");
		    AUTHID = RESULTDATE.selectSingleNodeText("AUTHID");
		    LASTEDITTIME = RESULTDATE.selectSingleNodeText("LASTEDITTIME");
		    EDITID = RESULTDATE.selectSingleNodeText("EDITID");
		    XmlNode CONTENTLIST = RESULTDATE.selectSingleNode("CONTENTLIST");
		    XmlNodeList ITEMCONTENT = CONTENTLIST.selectChildNodes();
		    // Each CONTENTLIST child gives ID as plain text and NAME and VALUE as CDATA.
		    for(int i=0;i<ITEMCONTENT.count();i++){
		    	AchievementValueBen ben = new AchievementValueBen();
		    	ben.ID = ITEMCONTENT.get(i).selectSingleNodeText("ID");
			    ben.NAME = ITEMCONTENT.get(i).selectSingleNode("NAME").getCDATA();
			    ben.VALUE =ITEMCONTENT.get(i).selectSingleNode("VALUE").getCDATA();
			    Log.d("jdoe","ben.NAME="+ben.NAME+"      ben.VALUE="+ben.VALUE);
		    	maps.put(String.valueOf(i),ben);
		    }
		    XmlNode EDITLIST = RESULTDATE.selectSingleNode("EDITLIST");
		    XmlNodeList EDITLIST_ = EDITLIST.selectChildNodes();
		    for(int i=0;i<EDITLIST_.count();i++){
		    	EditInfo info=new EditInfo();
		    	info.EDITUSERNAME=EDITLIST_.get(i).selectSingleNode("EDITUSERNAME").getCDATA();
		    	info.EDITTIME =EDITLIST_.get(i).selectSingleNode("EDITTIME").getCDATA();
		    	// Edit records are appended in document order, each holding the editor name and
		    	// edit time as CDATA.
		    	editLists.add(info);
		    }
		}
		return isValid;
	}
	
	public String getWPID() {
		return WPID;
	}
	public String getAUTHID() {
		return AUTHID;
	}
	public String getISEDIT() {
		return ISEDIT;
	}
	public String getLASTEDITTIME() {
		return LASTEDITTIME;
	}

	public HashMap<String,AchievementValueBen> getMaps(){
		return maps;
	}
	
	public List<EditInfo> getEditLists(){
		return editLists;
	}
	
	public String getEDITID() {
		return EDITID;
	}

}
