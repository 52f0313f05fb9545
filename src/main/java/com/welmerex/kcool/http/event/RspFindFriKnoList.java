/*
 * Parses a FRIKNOLIST XML response into KnoInfo book entries. Titles and authors are read as
 * CDATA, and the image path and extension are read as text. The raw XML is stored only when the
 * load succeeds. The constructor creates an empty list, which is replaced by a new list sized to
 * the child count whenever the response has entries; a response with no entries leaves the
 * previous list in place.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindFriKnoList extends RspKCoolEvent {

	public List<KnoInfo> FRIKNOLIST;
	private String mXml;
	public RspFindFriKnoList() {
		super(ReqKCoolEvent.REQ_findFriKnoList);
		FRIKNOLIST = new ArrayList<KnoInfo>();
	}
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			mXml=xml;
			XmlNode FRIKNOLISTXml=xmlNode.selectSingleNode("FRIKNOLIST");
			XmlNodeList nodeList  = FRIKNOLISTXml.selectChildNodes();
			if (nodeList!=null && nodeList.count() > 0) {
				// Replaces rather than extends the current list, so repeated parses do not
				// accumulate entries.
				FRIKNOLIST = new ArrayList<KnoInfo>(nodeList.count());
				for (int i = 0; i < nodeList.count(); i++) {
					XmlNode child = nodeList.get(i);
					KnoInfo knoMapInfo = new KnoInfo();
					knoMapInfo.mKnoId=child.selectSingleNodeText("KNOID");
					knoMapInfo.mKnoTitle=child.selectSingleNode("KNOTITLE").getCDATA();
					knoMapInfo.mKnoCreaters= child.selectSingleNode("KNOAUTHOR").getCDATA();
					knoMapInfo.mAffixImgUrl= child.selectSingleNodeText("KNOIMGPATH");
					knoMapInfo.mAffixext= child.selectSingleNodeText("KNOEXT");
					Log.i("FRIKNOLIST", knoMapInfo.toString());
					FRIKNOLIST.add(knoMapInfo);
				}
			}
		}
		return isValid;
	}

	/**
	 * Returns the live list, which is empty until a parse finds entries.
	 */
	public List<KnoInfo> getFRIKNOLIST() {
		return FRIKNOLIST;
	}
	
	public String getmXml() {
		return mXml;
	}
}
