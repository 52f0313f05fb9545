/*
 * Parses an XML response into a flat list of KnoInfo entries and a totalText string.
 * parserResponse loads the XML and records the outcome in the inherited isValid flag. Only when
 * loading succeeds does it keep the raw XML, read totalText, and turn each child of the "list"
 * element into a KnoInfo carrying its id and text.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspfindEbookType extends RspKCoolEvent {

	private String mXml;

	/**
	 * Parsing appends to this list and never clears it first, so a second parse on the same
	 * instance adds to the earlier entries.
	 */
	public List<KnoInfo> knoInfos = new ArrayList<KnoInfo>();
	private String totalText;

	public RspfindEbookType() {
		super(ReqKCoolEvent.REQ_findEbookType);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if (isValid) {
			mXml = xml;
			totalText=root.selectSingleNodeText("totalText");
			XmlNode COMMENTLISTNode = root.selectSingleNode("list");
			if (COMMENTLISTNode != null) {
				XmlNodeList COMMENTLISTXml = COMMENTLISTNode.selectChildNodes();
				if (COMMENTLISTXml != null && COMMENTLISTXml.count() > 0) {
					// Every child of "list" becomes one entry, whatever its tag name.
					for (int j = 0; j < COMMENTLISTXml.count(); j++) {
						XmlNode ITEMNode = COMMENTLISTXml.get(j);
						KnoInfo knoInfo = new KnoInfo();
						knoInfo.mKnoId = ITEMNode.selectSingleNodeText("id");
						knoInfo.mKnoTitle = ITEMNode
								.selectSingleNodeText("text");
						  Log.i("COMMENTLIST", knoInfo.toString());
						  
						knoInfos.add(knoInfo);
					}
				}
			}
		}
		return isValid;
	}

	public List<KnoInfo> getKnoInfos() {
		return knoInfos;
	}

	public void setKnoInfos(List<KnoInfo> knoInfos) {
		this.knoInfos = knoInfos;
	}

	public String getmXml() {
		return mXml;
	}

	public String getTotalText() {
		return totalText;
	}

	public void setTotalText(String totalText) {
		this.totalText = totalText;
	}

}
