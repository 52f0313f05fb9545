/*
 * Parses a product list response into ProductPmInfo entries. Each child of PMS, whatever its tag,
 * becomes one entry with five text fields. The raw response is kept before loading, so getXmlMsg
 * returns it even when loading fails.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ProductPmInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RsqfindProductPmList extends RspKCoolEvent {

	/**
	 * Created eagerly, so getList never returns null.
	 */
	private List<ProductPmInfo> list = new ArrayList<ProductPmInfo>();
	private String xmlMsg;
	
	public RsqfindProductPmList() {
		super(ReqKCoolEvent.REQ_FINDPRODUCTPMLIST_EVENT);
	}

	@Override
	public boolean parserResponse(String responseString) {
		this.xmlMsg=responseString;
		XmlNode root=new XmlNode();
		isValid=root.loadXml(responseString);
		if(isValid){
			XmlNode nodes = root.selectSingleNode("PMS");
			if(nodes!=null){
				// The list is cleared only when PMS is present; a response without PMS leaves the
				// entries from an earlier parse in place.
				list.clear();
				XmlNodeList pmlist = nodes.selectChildNodes();
				int count = pmlist.count();
				for (int i = 0; i < count; i++) {
					XmlNode temp = pmlist.get(i);
					ProductPmInfo tempinfo = new ProductPmInfo();
					tempinfo.PMID = temp.selectSingleNodeText("PMID");
					tempinfo.PMNAME = temp.selectSingleNodeText("PMNAME");
					tempinfo.LATESTSUBJECT = temp.selectSingleNodeText("LATESTSUBJECT");
					tempinfo.TIME = temp.selectSingleNodeText("TIME");
					tempinfo.GROUPID = temp.selectSingleNodeText("GROUPID");
					list.add(tempinfo);
				}
			}
		}
		return isValid;
	}

	public List<ProductPmInfo> getList() {
		return list;
	}

	public String getXmlMsg() {
		return xmlMsg;
	}

}
