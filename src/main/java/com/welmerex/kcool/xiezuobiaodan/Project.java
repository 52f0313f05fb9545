/*
 * Serializable model of one row for RightAdapter: AUTHNAME, AUTHID and ISEDITOR strings, plus a
 * list of mProject items that each hold ITEMID, ITEMNAME, ITEMCONTENT and a focus flag.
 */
package com.welmerex.kcool.xiezuobiaodan;

import java.io.Serializable;
import java.util.List;

public class Project implements Serializable{
	/**
	 * A fixed serialVersionUID keeps deserialization matching even when the class changes in ways
	 * that would alter the computed default.
	 */
	private static final long serialVersionUID = -5081644133083242384L;
	
	private String AUTHNAME;
	private String AUTHID;
	private String ISEDITOR;
	/**
	 * RightAdapter reads its size and shows the ITEMCONTENT of up to maxlen entries, so it must be
	 * non-null when the row is bound.
	 */
	private List<mProject> projects;
	
	public String getAUTHNAME() {
		return AUTHNAME;
	}
	public void setAUTHNAME(String aUTHNAME) {
		AUTHNAME = aUTHNAME;
	}
	public String getAUTHID() {
		return AUTHID;
	}
	public void setAUTHID(String aUTHID) {
		AUTHID = aUTHID;
	}
	public String getISEDITOR() {
		return ISEDITOR;
	}
	public void setISEDITOR(String iSEDITOR) {
		ISEDITOR = iSEDITOR;
	}
	public List<mProject> getProjects() {
		return projects;
	}
	public void setProjects(List<mProject> projects) {
		this.projects = projects;
	}
	
	
	public static class mProject implements Serializable {

		private static final long serialVersionUID = 6637996361551136440L;
		
		private String ITEMID;
		private String ITEMNAME;
		private String ITEMCONTENT;
		/**
		 * Starts false for every new item and changes only through setFocus.
		 */
		private boolean focus = false;
		
		public String getITEMID() {
			return ITEMID;
		}

		public void setITEMID(String iTEMID) {
			ITEMID = iTEMID;
		}

		public String getITEMNAME() {
			return ITEMNAME;
		}

		public void setITEMNAME(String iTEMNAME) {
			ITEMNAME = iTEMNAME;
		}
		
		public String getITEMCONTENT() {
			return ITEMCONTENT;
		}

		public void setITEMCONTENT(String iTEMCONTENT) {
			ITEMCONTENT = iTEMCONTENT;
		}

		public boolean isFocus() {
			return focus;
		}

		public void setFocus(boolean focus) {
			this.focus = focus;
		}

	}
	
}
