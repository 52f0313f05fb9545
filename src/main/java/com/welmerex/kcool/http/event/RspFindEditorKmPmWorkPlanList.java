/*
 * Parses a PMLIST XML response into Project objects, each holding author fields and a list of
 * Project.mProject items taken from its RESULTLIST. parserResponse sets isValid from loading the
 * XML and stores the raw text only when the load succeeds. Projects are appended to mprojects,
 * which the constructor creates, so a second parse on the same object adds to the earlier results.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;
import com.welmerex.kcool.xiezuobiaodan.Project;

import java.util.ArrayList;
import java.util.List;

public class RspFindEditorKmPmWorkPlanList extends RspKCoolEvent {

	public List<Project> mprojects;
	
	private String mXml;
	public RspFindEditorKmPmWorkPlanList() {
		super(ReqKCoolEvent.REQ_findEditorKmPmWorkPlanList);
		mprojects =new ArrayList<Project>();
	}
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			mXml=xml;
			XmlNode XML = xmlNode.selectSingleNode("PMLIST");
			if(XML!=null){
				XmlNodeList nodeList  = XML.selectChildNodes();
				if (nodeList!=null && nodeList.count() > 0) {
					for (int i = 0; i < nodeList.count(); i++) {
						XmlNode child = nodeList.get(i);
						Project project =new Project();
						// AUTHNAME is read as CDATA, while ISEDITOR and AUTHID are read as plain
						// text.
						String AUTHNAME = child.selectSingleNode("AUTHNAME").getCDATA();
						project.setAUTHNAME(AUTHNAME);
						project.setISEDITOR(child.selectSingleNodeText("ISEDITOR"));
						project.setAUTHID(child.selectSingleNodeText("AUTHID"));
						XmlNodeList RESULTLIST  = child.selectSingleNode("RESULTLIST").selectChildNodes();
						RESULTLIST.count();
						// An item list is attached only when RESULTLIST has children; otherwise
						// the Project keeps whatever its own default is.
						if (RESULTLIST!=null && RESULTLIST.count() > 0) {
							List<Project.mProject> imgInfoList = new ArrayList<Project.mProject>();
							for (int k = 0; k < RESULTLIST.count(); k++) {
								XmlNode _child = RESULTLIST.get(k);
								Project.mProject imgInfo = new Project.mProject();
								imgInfo.setITEMID(_child.selectSingleNodeText("ITEMID"));
								imgInfo.setITEMNAME(_child.selectSingleNode("ITEMNAME").getCDATA());
								imgInfo.setITEMCONTENT(_child.selectSingleNode("ITEMCONTENT").getCDATA());
								imgInfoList.add(imgInfo);
							}
							project.setProjects(imgInfoList);
							
						}
						// Every PMLIST child becomes a Project, even one with no items.
						mprojects.add(project);
					}
				}
			}
		}
		return isValid;
	}
	
	public List<Project> getMprojects() {
		return mprojects;
	}
	
	public String getmXml() {
		return mXml;
	}

}
