/*
 * Parses the response for a further page of work plans with the same steps as the first-page list.
 * Each child of PMLIST becomes a FormBean carrying PWID, COPYID, the FORMNAME CDATA as its title,
 * and the RESULTLIST children as Time entries of created date, PWID and end date. Parsed beans
 * collect in formBeans, but unlike the first-page response the getter hands back only the first
 * bean. The raw XML is kept only after a successful load.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;
import com.welmerex.kcool.xiezuobiaodan.FormBean;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 *        Module:RspFindKmPmWorkPlanListMore.java 
 *        Description: 响应查询更多协作表单列表事件
 *******************************************************************************/
public class RspFindKmPmWorkPlanListMore extends RspKCoolEvent {

	private String mXml;
	/**
	 * This list grows across repeated parserResponse calls because nothing clears it, so
	 * getFormBeans keeps returning the bean from the earliest parse.
	 */
	public List<FormBean> formBeans = new ArrayList<FormBean>();

	public RspFindKmPmWorkPlanListMore() {
		super(ReqKCoolEvent.REQ_findKmPmWorkPlanListMore);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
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
						// A RESULTLIST with no children leaves member.times untouched; with three
						// children the bean gets a three-entry list in document order.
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
	 * 获取formBean
	 * 
	 * @return formBean
	 */
	public FormBean getFormBeans() {
		// Needs at least one parsed form, and returns the first one parsed; on an empty list
		// get(0) throws IndexOutOfBoundsException instead of returning null.
		return formBeans.get(0);
	}

	public String getmXml() {
		return mXml;
	}

}
