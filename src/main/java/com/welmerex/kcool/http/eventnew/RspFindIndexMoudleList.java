package com.welmerex.kcool.http.eventnew;

import android.util.SparseArray;

import com.welmerex.kcool.homes.Module;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

/**
 * Holds the unread counters, zone fields and modules from the home page reply. Every field stays
 * null if the XML does not load.
 */
public class RspFindIndexMoudleList extends RspKCoolEvent {
	private String MSGUNREAD;
	private String COMMENTUNREAD;
	private String BOOKUNREAD;
	private String ZONEID;
	private String ZONENAME;
	private String ASSETAUTH;

	// MODULELIST/MODULE entries keyed by ORDERNUM
	private SparseArray<Module> modulesMap = new SparseArray<Module>();

	public RspFindIndexMoudleList() {
		super(ReqKCoolEvent.REQ_FINDINDEXMOUDLELIST);
	}

	@Override
	public boolean parserResponse(String response) {
		
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(response);
		if (isValid) {
			MSGUNREAD = xmlNode.selectSingleNodeText("MSGUNREAD");
			COMMENTUNREAD = xmlNode.selectSingleNodeText("COMMENTUNREAD");
			BOOKUNREAD = xmlNode.selectSingleNodeText("BOOKUNREAD");
			ZONEID = xmlNode.selectSingleNodeText("ZONEID");
			ZONENAME=xmlNode.selectNodeCDATA("ZONENAME");
			ASSETAUTH=xmlNode.selectSingleNodeText("ASSETAUTH");
			XmlNode MODULELIST = xmlNode.selectSingleNode("MODULELIST");
			// The reply is expected to contain MODULELIST, since its MODULE children are read
			// straight from it.
			XmlNodeList MODULE = MODULELIST.selectChildNodes("MODULE");
			for (int i = 0; i < MODULE.count(); i++) {
				XmlNode moudleNode = MODULE.get(i);
				Module module = new Module();
				module.MODULECODE = moudleNode.selectSingleNodeText("MODULECODE");
				module.MODULENAME = moudleNode.selectNodeCDATA("MODULENAME");
				module.ORDERNUM = moudleNode.selectSingleNodeText("ORDERNUM");
				// ORDERNUM must be a decimal integer, or parseInt throws. SparseArray keeps keys
				// sorted, so modules read as 3, 1, 2 come out as 1, 2, 3. A repeated ORDERNUM
				// keeps the last module.
				int orderNum = Integer.parseInt(module.ORDERNUM);
				modulesMap.put(orderNum, module);
			}

		}
		return this.isValid;
	}

	public String getMSGUNREAD() {
		return MSGUNREAD;
	}

	public String getCOMMENTUNREAD() {
		return COMMENTUNREAD;
	}

	public String getBOOKUNREAD() {
		return BOOKUNREAD;
	}

	public SparseArray<Module> getModulesMap() {
		return modulesMap;
	}

	public String getZONEID() {
		return ZONEID;
	}

	public String getZONENAME() {
		return ZONENAME;
	}

	public String getASSETAUTH() {
		return ASSETAUTH;
	}

}
