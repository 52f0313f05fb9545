/*
 * Parses the response for knowledge filtered by library and dimension into KnoInfo records, along
 * with the RETURECODE and RETUREDESC status texts. The raw XML is stored before loading, so
 * getXmlMsg returns it even when the load fails. Each KNOLIST child gives the same fields as a
 * search result, except that creators are read as CDATA here. mKnoInfos stays null until a
 * response with at least one KNOLIST child is parsed.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*******************************************************************************
 *        Module:RspFindKnoByLibAndDimenEvent.java 
 *        Description: 响应查询知识按分类
 ******************************************************************************/
public class RspFindKnoByLibAndDimenEvent extends RspKCoolEvent {

	/**
	 * xml内容
	 */
	private String xmlMsg;

	/**
	 * 返回码
	 */
	private String returnCode;

	/**
	 * 返回信息描述
	 */
	private String returnDesc;

	private ArrayList<KnoInfo> mKnoInfos;

	public RspFindKnoByLibAndDimenEvent() {
		super(ReqKCoolEvent.REQ_findKnoByLibAndDimen_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		xmlMsg = xml;
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			// Status texts are read only after a successful load and are not checked here; the
			// caller decides what a given code means.
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			XmlNode node = xmlNode.selectSingleNode("KNOLIST");
			if (node != null) {
				XmlNodeList nodeList = node.selectChildNodes();
				if (nodeList != null && nodeList.count() > 0) {
					int count = nodeList.count();
					// A new list, sized to the child count, replaces any earlier one, so a second
					// parse does not append to the first.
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
						knoInfo.mLastUpdateDate = child
								.selectSingleNodeText("LASTUPDATEDATE");
						knoInfo.mAffixImgUrl = child
								.selectSingleNodeText("AFFIXIMGURL");
						knoInfo.mAffixext = child
								.selectSingleNodeText("AFFIXEXT");
						// Reuses cdata for the CREATERS element; when that element is absent,
						// mKnoCreaters keeps its default.
						cdata = child.selectSingleNode("CREATERS");
						if (cdata != null) {
							knoInfo.mKnoCreaters = cdata.getCDATA();
						}
						String date = child
								.selectSingleNodeText("PUBLISHERPDATE");
						// Converts epoch milliseconds to yyyy-MM-dd, e.g. "86400000" becomes
						// 1970-01-02 in UTC; an empty or missing value leaves mPublishErpdate
						// unset.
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

	/**
	 * 获取returnCode
	 * 
	 * @return returnCode
	 */
	public String getReturnCode() {
		return returnCode;
	}

	/**
	 * 获取returnDesc
	 * 
	 * @return returnDesc
	 */
	public String getReturnDesc() {
		return returnDesc;
	}

	public ArrayList<KnoInfo> getmKnoInfos() {
		return mKnoInfos;
	}

	public String getXmlMsg() {
		return xmlMsg;
	}

}
