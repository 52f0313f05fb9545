/*
 * Parses a project type list reply into CooperaType entries, one per child of TYPES, each carrying
 * ID, NAME and LEAF as raw strings. The return code and description are stored alongside, so
 * callers can check them after parserResponse reports that the document loaded.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CooperaType;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
 * 	Description：获取项目类型列表
 */
public class RspGetProjectTypeListParentIdEvent extends RspKCoolEvent {

	private String returnCode;
	private String returnDesc;
	private ArrayList<CooperaType> mCooperaTypes;
	
	public RspGetProjectTypeListParentIdEvent() {
		super(ReqKCoolEvent.REQ_getProjectTypeListByParentId_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if(isValid){
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
			XmlNode node = xmlNode.selectSingleNode("TYPES");
			if(node!=null){
				XmlNodeList nodeList = node.selectChildNodes();
				if(nodeList!=null && nodeList.count()>0){
					int nodeCount = nodeList.count();
					// mCooperaTypes is only created here, so it is left unassigned when TYPES is
					// missing or empty.
					mCooperaTypes = new ArrayList<CooperaType>(nodeCount);
					for(int i=0;i<nodeCount;i++){
						XmlNode child = nodeList.get(i);
						CooperaType cooperaType = new CooperaType();
						cooperaType.id = child.selectSingleNodeText("ID");
						cooperaType.name = child.selectSingleNodeText("NAME");
						// LEAF is kept as text, not converted to a boolean, so callers must
						// compare the string themselves.
						cooperaType.leaf = child.selectSingleNodeText("LEAF");
						mCooperaTypes.add(cooperaType);
					}
				}
			}
		}
		return isValid;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}
	
	public ArrayList<CooperaType> getmCooperaTypes() {
		return mCooperaTypes;
	}

}
