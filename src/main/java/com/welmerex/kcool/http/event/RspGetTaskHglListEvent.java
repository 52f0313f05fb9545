/*
 * Parses an HGL list reply into HglInfo entries, one per child of HGLLIST, copying the HGL, TOTAL,
 * PASS, NAME and DATE text through setters. Parsing only fills the list; callers read it through
 * getHglInfoList after parserResponse returns true.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.HglInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 获取委托单位成员hgl评分左侧
 */
public class RspGetTaskHglListEvent extends RspKCoolEvent {
	public boolean mIsSuccess;
	private List<HglInfo> list;

	public RspGetTaskHglListEvent() {
		super(ReqKCoolEvent.REQ_GETTASKHGLLIST_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
	
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode node = xmlNode.selectSingleNode("HGLLIST");
			if (node != null) {
				XmlNodeList nodeList = node.selectChildNodes();
				if (nodeList != null && nodeList.count() > 0) {
					// Values are kept as raw strings, so TOTAL and PASS are neither converted to
					// numbers nor checked against each other here.
					list = new ArrayList<HglInfo>();
					int nodeCount = nodeList.count();
					for (int i = 0; i < nodeCount; i++) {
						XmlNode element = nodeList.get(i);
						HglInfo hglInfo = new HglInfo();
						// 分数
						String HGL = element.selectSingleNodeText("HGL");
						// 总数
						String TOTAL = element.selectSingleNodeText("TOTAL");
						// 合格数
						String PASS = element.selectSingleNodeText("PASS");
						// 部门
						String NAME = element.selectSingleNodeText("NAME");
						// 日期
						String DATE = element.selectSingleNodeText("DATE");
						hglInfo.setHGL(HGL);
						hglInfo.setTOTAL(TOTAL);
						hglInfo.setPASS(PASS);
						hglInfo.setNAME(NAME);
						hglInfo.setDATE(DATE);
						list.add(hglInfo);
					}
				}
			}

		}
		// A reply that loads but has no HGLLIST children still returns true and leaves the list
		// unassigned.
		return isValid;

	}
	public List<HglInfo> getHglInfoList() {
		return list;
	}
}
