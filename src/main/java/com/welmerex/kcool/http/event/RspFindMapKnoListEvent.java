/*
 * Parses the knowledge list attached to a map hot spot into KnoInfo records, reading the same
 * fields as a search result plus KNOTYPE. The list starts empty, so getKnoInfos never returns
 * null, and a response with KNOLIST children replaces it with a new list. A failed load is logged
 * together with the raw XML, and exceptions raised during parsing are caught and printed.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*******************************************************************************
 *        Module:RspFindMapKnoListEvent.java 
 *        Description: 热点对应知识列表
 ******************************************************************************/
public class RspFindMapKnoListEvent extends RspKCoolEvent {
	private ArrayList<KnoInfo> mKnoInfos=new ArrayList<KnoInfo>();

	public RspFindMapKnoListEvent() {
		super(ReqKCoolEvent.REQ_findMapKnoList_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			// Any exception while reading items, such as a non-numeric PUBLISHERPDATE, is caught
			// here; records added before it stay in the list, and isValid is still returned as
			// true.
			try {
				XmlNode node = xmlNode.selectSingleNode("KNOLIST");
			
				if (node != null) {
					XmlNodeList nodeList = node.selectChildNodes();
					if (nodeList != null && nodeList.count() > 0) {
						int count = nodeList.count();
						// Replaces the initial empty list; when KNOLIST is missing or has no
						// children, the previous list is kept.
						mKnoInfos = new ArrayList<KnoInfo>(count);

						for (int i = 0; i < count; i++) {
							XmlNode child = nodeList.get(i);
							KnoInfo knoInfo = new KnoInfo();
							knoInfo.mKnoId = child.selectSingleNodeText("KNOID");
							XmlNode cdata = child.selectSingleNode("KNOTITLE");
							if (cdata != null && cdata.getCDATA() != null
									&& !cdata.getCDATA().trim().equals("null")) {
								knoInfo.mKnoTitle = cdata.getCDATA();
							}
							knoInfo.KNOTYPE = child.selectSingleNodeText("KNOTYPE");
							knoInfo.mLastUpdateDate = child
									.selectSingleNodeText("LASTUPDATEDATE");
							knoInfo.mAffixImgUrl = child
									.selectSingleNodeText("AFFIXIMGURL");
							knoInfo.mAffixext = child
									.selectSingleNodeText("AFFIXEXT");
							knoInfo.mKnoCreaters = child
									.selectSingleNodeText("CREATERS");
							String date = child
									.selectSingleNodeText("PUBLISHERPDATE");
							if (date != null && !date.equals("")) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								knoInfo.mPublishErpdate = sdf.format(new Date(Long
										.parseLong(date)));
							}
							mKnoInfos.add(knoInfo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Logger.debugMessage("RspGetFileListEvent.parserResponse(): load XML error == "
					+ xml);
		}
		return isValid;
	}
	
	public ArrayList<KnoInfo> getKnoInfos() {
		return mKnoInfos;
	}


}
