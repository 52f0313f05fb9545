/*
 * Turns a knowledge search response into KnoInfo records. Each child of KNOLIST supplies an ID,
 * title CDATA, last-update date, attachment image URL and extension, creators and a publish date.
 * The records are kept in document order for getmKnoInfos. The list is created only when KNOLIST
 * has children, so the getter returns null after a failed load or an empty result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*******************************************************************************
 *        Module:RspFindKnoByKnoSearchEvent.java 
 *        Description: 响应知识搜索事件
 ******************************************************************************/
public class RspFindKnoByKnoSearchEvent extends RspKCoolEvent {

	private ArrayList<KnoInfo> mKnoInfos;

	public RspFindKnoByKnoSearchEvent() {
		super(ReqKCoolEvent.REQ_FINDKNOBYKNOSEARCH_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode node = xmlNode.selectSingleNode("KNOLIST");
			if (node != null) {
				XmlNodeList nodeList = node.selectChildNodes();
				if (nodeList != null && nodeList.count() > 0) {
					int count = nodeList.count();
					mKnoInfos = new ArrayList<KnoInfo>(count);

					for (int i = 0; i < count; i++) {
						XmlNode child = nodeList.get(i);
						KnoInfo knoInfo = new KnoInfo();
						knoInfo.mKnoId = child.selectSingleNodeText("KNOID");
						XmlNode cdata = child.selectSingleNode("KNOTITLE");
						// A title whose trimmed CDATA is the text "null", e.g. " null ", is
						// treated as missing and leaves mKnoTitle unset.
						if (cdata != null && cdata.getCDATA() != null
								&& !cdata.getCDATA().trim().equals("null")) {
							knoInfo.mKnoTitle = cdata.getCDATA();
						}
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
						// PUBLISHERPDATE is read as epoch milliseconds and formatted in the
						// default time zone; "0" gives 1970-01-01 in UTC, and a non-numeric value
						// throws NumberFormatException out of parserResponse.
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
		}
		return isValid;
	}

	public ArrayList<KnoInfo> getmKnoInfos() {
		return mKnoInfos;
	}

}
