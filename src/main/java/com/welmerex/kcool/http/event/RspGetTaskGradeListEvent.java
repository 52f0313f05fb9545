/*
 * Parses a grade list reply into TaskGradeInfo entries, one per child of GRADELIST, each holding
 * the GRADE, QSX, NAME and DATE text.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.TaskGradeInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 获取委托单位成员等级列表
 */
public class RspGetTaskGradeListEvent extends RspKCoolEvent{
	public boolean mIsSuccess;
	private List<TaskGradeInfo> list;
	
	public RspGetTaskGradeListEvent() {
		super(166);
	}

	@Override
	public boolean parserResponse(String xml) {
		
			XmlNode xmlNode = new XmlNode();
			isValid = xmlNode.loadXml(xml);
			if(isValid){
			XmlNode node = xmlNode.selectSingleNode("GRADELIST");
			if(node!=null){
				XmlNodeList nodeList = node.selectChildNodes();
				if(nodeList!=null&&nodeList.count()>0){
					// The list is only created when GRADELIST has children, so a missing or empty
					// GRADELIST leaves getTaskGradeInfoList returning whatever was there before,
					// which is null on the first call.
					list = new ArrayList<TaskGradeInfo>();
					int nodeCount = nodeList.count();
					for (int i = 0; i < nodeCount; i++) {
						XmlNode element = nodeList.get(i);
						TaskGradeInfo taskGradeInfo = new TaskGradeInfo();
						taskGradeInfo.GRADE = element.selectSingleNodeText("GRADE");
						taskGradeInfo.QSX = element.selectSingleNodeText("QSX");
						taskGradeInfo.NAME = element.selectSingleNodeText("NAME");
						taskGradeInfo.DATE = element.selectSingleNodeText("DATE");
						list.add(taskGradeInfo);
					}
				}
			}
			
		}
		// True only means the XML loaded; a reply without GRADELIST still returns true with the
		// list unassigned.
		return isValid;
	}
	public List<TaskGradeInfo> getTaskGradeInfoList(){
		return list;
	}
}
