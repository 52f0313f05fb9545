/*
 * Parses a list of recommended knowledge items. After the XML loads, it keeps the raw text and
 * turns each child of RECOMMENDLIST into a KnoInfo with id, title, author, extension and image
 * path. Callers read the list through getRECOMMENDLIST or through the public field.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindRecommendKnoList extends RspKCoolEvent {
	private String mXml;
	public List<KnoInfo> RECOMMENDLIST = new ArrayList<KnoInfo>();

	public RspFindRecommendKnoList() {
		super(ReqKCoolEvent.REQ_findRecommendKnoList);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid) {
			// The raw text is kept only when loading succeeds; otherwise getmXml returns the
			// earlier value, or null.
			mXml = xml;
			

			XmlNode subChild2 = xmlNode.selectSingleNode("RECOMMENDLIST");
			XmlNodeList RECOMMENDLISTXml = subChild2.selectChildNodes();

			if (RECOMMENDLISTXml != null && RECOMMENDLISTXml.count() > 0) {
				// A non-empty result replaces the list with a new one sized to the child count. An
				// empty RECOMMENDLIST leaves the earlier list in place.
				RECOMMENDLIST = new ArrayList<KnoInfo>(RECOMMENDLISTXml.count());
				for (int j = 0; j < RECOMMENDLISTXml.count(); j++) {
					XmlNode subChild3 = RECOMMENDLISTXml.get(j);
					
					KnoInfo knoMapInfo = new KnoInfo();
					knoMapInfo.mKnoId = subChild3.selectSingleNodeText("KNOID");
					// Title and author are read as CDATA, while the id, extension and image path
					// are plain element text.
					knoMapInfo.mKnoTitle = subChild3.selectSingleNode("KNOTITLE").getCDATA();
					knoMapInfo.mKnoCreaters =  subChild3.selectSingleNode("KNOAUTHOR").getCDATA();
					knoMapInfo.mAffixext = subChild3.selectSingleNodeText("KNOEXT");
					knoMapInfo.mAffixImgUrl = subChild3.selectSingleNodeText("KNOIMGPATH");
					Log.i("RECOMMENDLIST", knoMapInfo.toString());
					RECOMMENDLIST.add(knoMapInfo);
					
				}
			}
		}
		
		return isValid;
	}

	public List<KnoInfo> getRECOMMENDLIST() {
		return RECOMMENDLIST;
	}
	
	public String getmXml() {
		return mXml;
	}
}
