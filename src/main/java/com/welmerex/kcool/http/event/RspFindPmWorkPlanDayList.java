/*
 * Parses a table-shaped work-plan response into a TableBen. When RETURECODE is "success", it reads
 * column titles from TITLELIST, row names from NAMELIST and the cells of each CONTENTLIST row. The
 * titles are stored as row "0" and the content rows as "1" onward, so the one map holds the whole
 * grid. getContentSize returns the number of titles.
 */
package com.welmerex.kcool.http.event;

import android.annotation.SuppressLint;
import android.util.Log;

import com.welmerex.kcool.bank.TableBen;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.HashMap;

public class RspFindPmWorkPlanDayList extends RspKCoolEvent{

	public RspFindPmWorkPlanDayList() {
		super(ReqKCoolEvent.REQ_findPmWorkPlanDayList) ;
	}
	/**
	 * Number of TITLELIST children, which is the column count; it stays 0 until a successful
	 * parse.
	 */
	private int ContentSize;
	/**
	 * A new TableBen is made on each successful parse; the field is null before one.
	 */
	private TableBen ben;
	
	@SuppressLint("UseSparseArrays")
	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		 
		 if(isValid){
			 if(!xmlnode.selectSingleNodeText("RETURECODE").equals("success")){
				   isValid=false;
				   return isValid;
			  }
			 
			 XmlNode RESULTDATE = xmlnode.selectSingleNode("RESULTDATE");
			 ben = new TableBen();
			 XmlNode node = RESULTDATE.selectSingleNode("TITLELIST");
			 XmlNodeList TITLELIST = node.selectChildNodes();
			 ContentSize = TITLELIST.count();
			 ben.TITLELIST= new ArrayList<String>();
			 for (int i=0; i<ContentSize; i++) {
				 ben.TITLELIST.add(TITLELIST.get(i).getCDATA());
			 }
			 XmlNode NAMELIST = RESULTDATE.selectSingleNode("NAMELIST");
			 XmlNodeList NAMELIST_ = NAMELIST.selectChildNodes();
			 ben.NAMELIST = new ArrayList<String>();
			 Log.d("jdoe","NAMELIST.count()="+NAMELIST_.count());
			 for(int i=0;i<NAMELIST_.count();i++){
				 XmlNode child = NAMELIST_.get(i);
				 ben.NAMELIST.add(child.getCDATA());
			 }
			 XmlNode CONTENTLIST = RESULTDATE.selectSingleNode("CONTENTLIST");
			 XmlNodeList ITEMCONTENTLIST = CONTENTLIST.selectChildNodes();
			 ben.CONTENTLIST= new HashMap<String, ArrayList<String>>();
			 // Row "0" is the same list object as TITLELIST, so changing one changes the other.
			 // Content rows are shifted by one: the first CONTENTLIST child goes under key "1", so
			 // two content rows give the keys "0", "1" and "2".
			 ben.CONTENTLIST.put(String.valueOf(0),ben.TITLELIST);
			 for (int i=0; i<ITEMCONTENTLIST.count(); i++) {
				 XmlNode ITEMCONTENTSON = ITEMCONTENTLIST.get(i);
				 XmlNodeList ITEMCONTENT = ITEMCONTENTSON.selectChildNodes();
				 ArrayList<String> Content_ = new ArrayList<String>();
				 // Cells are the CDATA of each child in document order, so a row has as many cells
				 // as its XML holds.
				 for(int j=0;j<ITEMCONTENT.count();j++){
					 Content_.add(ITEMCONTENT.get(j).getCDATA());
				 }
				 ben.CONTENTLIST.put(String.valueOf(i+1), Content_);
			 }
		 }
		return isValid;
	}
	
	public TableBen getBen() {
		return ben;
	}
	
	public int getContentSize() {
		return ContentSize;
	}

}
