/*
 * Parses a work-plan list response. After the XML loads, each child of PMLIST becomes a FormBean
 * holding its PWID, its COPYID and the FORMNAME CDATA as its title. The children of RESULTLIST
 * become a list of Time entries, each with a created date, a PWID and an end date. Parsed beans
 * gather in the public formBeans list, and getFormBeans returns that same live list. The raw XML
 * is kept for getmXml only when loading succeeds, and parserResponse must run before either getter
 * has data.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;
import com.welmerex.kcool.xiezuobiaodan.FormBean;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 *        Module:RspFindKmPmWorkPlanList.java 
 *        Description: 响应查询协作表单列表事件
 ******************************************************************************/
public class RspFindKmPmWorkPlanList extends RspKCoolEvent {

	private String mXml;
	/**
	 * Nothing clears this list, so each further parserResponse call appends its forms after the
	 * ones already held.
	 */
	public List<FormBean> formBeans = new ArrayList<FormBean>();

	public RspFindKmPmWorkPlanList() {
		super(ReqKCoolEvent.REQ_findKmPmWorkPlanList);

	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		// isValid is the inherited flag and also the return value; on a failed load nothing is
		// parsed and mXml keeps its previous value.
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			mXml = xml;
			XmlNodeList subNodeList;
			XmlNode subChild;
			XmlNode subChildChild;
			XmlNode COMMENTLISTXml = xmlNode.selectSingleNode("PMLIST");
			if (COMMENTLISTXml != null) {
				XmlNodeList COMMENTLISTXmls = COMMENTLISTXml.selectChildNodes();
				if (COMMENTLISTXmls != null && COMMENTLISTXmls.count() > 0) {
					for (int i = 0; i < COMMENTLISTXmls.count(); i++) {
						XmlNode comment = COMMENTLISTXmls.get(i);
						FormBean member = new FormBean();
						member.PWID = comment.selectSingleNodeText("PWID");
						member.COPYID = comment.selectSingleNodeText("COPYID");
						member.title = comment.selectSingleNode("FORMNAME")
								.getCDATA();

						subChild = comment.selectSingleNode("RESULTLIST");
						subNodeList = subChild.selectChildNodes();
						subNodeList.count();
						// times is set only when RESULTLIST has at least one child; otherwise it
						// stays at the FormBean default.
						if (subNodeList != null && subNodeList.count() > 0) {
							List<FormBean.Time> imgInfoList = new ArrayList<FormBean.Time>();
							for (int j = 0; j < subNodeList.count(); j++) {
								subChildChild = subNodeList.get(j);
								FormBean.Time imgInfo = new FormBean.Time();
								subChildChild
										.selectSingleNodeText("CREATEDDATE");
								imgInfo.time = subChildChild
										.selectSingleNodeText("CREATEDDATE");
								imgInfo.PWID = subChildChild
										.selectSingleNodeText("PWID");
								imgInfo.endTime = subChildChild
										.selectSingleNodeText("ENDDATE");
								imgInfoList.add(imgInfo);
							}
							member.times = imgInfoList;
						}
						formBeans.add(member);
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * 获取formBeans
	 * 
	 * @return formBeans
	 */
	public List<FormBean> getFormBeans() {
		return formBeans;
	}

	public String getmXml() {
		return mXml;
	}

}
