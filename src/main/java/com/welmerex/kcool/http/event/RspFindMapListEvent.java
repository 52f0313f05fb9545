/*
 * Parses a hot-spot map list response. Each child of MAPLIST becomes a KnoMapInfo with its map ID,
 * name, compressed image path and full image path, kept in document order for getKnoMapList. The
 * list starts empty and is replaced by a new, presized list only when MAPLIST has children, so the
 * getter never returns null.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.KnoMapInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/*******************************************************************************
 *        Module:RspFindMapListEvent.java 
 *        Description: 热点成列表事件
 ******************************************************************************/
public class RspFindMapListEvent extends RspKCoolEvent {
	private ArrayList<KnoMapInfo> knoMapList = new ArrayList<KnoMapInfo>();
    
	public RspFindMapListEvent() {
		super(ReqKCoolEvent.REQ_findMapList_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNodeList subNodeList3;
			XmlNode subChild3;
			XmlNode lfdTpXml = xmlNode.selectSingleNode("MAPLIST");
			// A loaded response lacking MAPLIST leaves the list empty.
			subNodeList3 = lfdTpXml != null ? lfdTpXml.selectChildNodes() : null;

			if (subNodeList3 != null && subNodeList3.count() > 0) {
				 // Because the list is replaced rather than cleared, a list handed out by an
				 // earlier getKnoMapList call is not changed by a later parse.
				 knoMapList= new ArrayList<KnoMapInfo>(
						subNodeList3.count());

				for (int j = 0; j < subNodeList3.count(); j++) {
					subChild3 = subNodeList3.get(j);
		             KnoMapInfo knoMapInfo=new KnoMapInfo();
		                
		             knoMapInfo.mMapID  = subChild3.selectSingleNodeText("MAPID");
		             knoMapInfo.mMapName= subChild3.selectSingleNodeText("MAPNAME");
		             knoMapInfo.mMapFileCondensePath= subChild3.selectSingleNodeText("IMGCONDENSEPATH");
		             knoMapInfo.mMapFilePath= subChild3.selectSingleNodeText("IMGPATH");
		             knoMapList.add(knoMapInfo);
		            }
	
			}
		}
		return isValid;
	}

	public ArrayList<KnoMapInfo> getKnoMapList() {
		return knoMapList;
	}

	
}
