/*
 * Parses the editable form of a user's day work plan. When RETURECODE is "success", it reads the
 * same RESULTDATE header fields and fills a map of achievement values from CONTENTLIST; there is
 * no edit history here. The getters return the parsed values or their defaults.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.bank.AchievementValueBen;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.HashMap;

public class RspFindPmWorkPlanByUserDayListByEdit extends RspKCoolEvent {
	
	public RspFindPmWorkPlanByUserDayListByEdit() {
		super(ReqKCoolEvent.EQ_findPmWorkPlanByUserDayListByEdit);
	}
	
	private String AUTHID = "";
	private String ISEDIT = "";
	private String LASTEDITTIME = "";
	/**
	 * WPID starts null while the other header strings start empty, so getWPID returns null until a
	 * successful parse.
	 */
	private String WPID;
	private String EDITID="";
	private HashMap<String,AchievementValueBen> maps = new HashMap<String,AchievementValueBen>();
	
	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if(isValid){
			// A non-success code sets isValid to false and returns at once, so no header field or
			// map entry is filled from that response.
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
		    Log.d("jdoe","count="+ITEMCONTENT.count());
		    for(int i=0;i<ITEMCONTENT.count();i++){
		    	AchievementValueBen ben = new AchievementValueBen();
		    	ben.ID = ITEMCONTENT.get(i).selectSingleNodeText("ID");
			    ben.NAME = ITEMCONTENT.get(i).selectSingleNode("NAME").getCDATA();
			    ben.VALUE =ITEMCONTENT.get(i).selectSingleNode("VALUE").getCDATA();
			    Log.d("jdoe",ben.VALUE);
		    	// Keys are the child positions as strings, e.g. "0", "1", "2" for three items. A
		    	// second parse on the same instance overwrites equal keys and leaves any higher
		    	// keys from a longer earlier response.
		    	maps.put(String.valueOf(i),ben);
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
	
	public String getEDITID() {
		return EDITID;
	}

}
