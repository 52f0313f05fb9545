/*
 * Parses a list of scanned knowledge items. After the XML loads, it keeps the raw text and turns
 * each SCANKNOLIST child into a KnoInfo with id, title, author, image path and extension. The list
 * can be read through getSCANKNOLIST or through its public field.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindScanKnoList extends RspKCoolEvent {
	private String mXml;

	public List<KnoInfo> SCANKNOLIST = new ArrayList<KnoInfo>();

	public RspFindScanKnoList() {
		super(ReqKCoolEvent.REQ_findScanKnoList);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid) {
			// The raw text is kept only when loading succeeds, so getmXml returns null until a
			// parse succeeds.
			mXml = xml;
			

			XmlNode subChild2 = xmlNode.selectSingleNode("SCANKNOLIST");
			XmlNodeList SCANKNOLISTXml = subChild2.selectChildNodes();

			if (SCANKNOLISTXml != null && SCANKNOLISTXml.count() > 0) {
				// Only a non-empty SCANKNOLIST replaces the list; with no children, the list from
				// construction or from an earlier parse stays.
				SCANKNOLIST = new ArrayList<KnoInfo>(SCANKNOLISTXml.count());
				for (int j = 0; j < SCANKNOLISTXml.count(); j++) {
					XmlNode subChild3 = SCANKNOLISTXml.get(j);
					
					KnoInfo knoMapInfo = new KnoInfo();
					
					knoMapInfo.mKnoId = subChild3.selectSingleNodeText("KNOID");
					// Title and author come from CDATA, while the id, image path and extension are
					// plain element text.
					knoMapInfo.mKnoTitle = subChild3.selectSingleNode("KNOTITLE").getCDATA();
					knoMapInfo.mKnoCreaters = subChild3.selectSingleNode("KNOAUTHOR").getCDATA();
					knoMapInfo.mAffixImgUrl = subChild3.selectSingleNodeText("KNOIMGPATH");
					knoMapInfo.mAffixext = subChild3.selectSingleNodeText("KNOEXT");
					Log.i("SCANKNOLIST", knoMapInfo.toString());
					SCANKNOLIST.add(knoMapInfo);
					
				}
			}
		}

		return isValid;
	}

	public List<KnoInfo> getSCANKNOLIST() {
		return SCANKNOLIST;
	}

	public String getmXml() {
		return mXml;
	}
}
