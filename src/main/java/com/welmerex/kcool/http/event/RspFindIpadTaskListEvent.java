/*
 * Parses a task-tree reply into two views. list keeps only top-level tasks, each holding its
 * children in sunTaskList, while allList holds every task flat in depth-first order. find walks
 * one level of nodes, numbers each task from a counter shared across the whole walk, records its
 * parent's number, then recurses into its SUBTASKLIST. For top-level tasks A (children B and C)
 * and D, the ids are A=1, B=2, C=3, D=4 with parent ids 0, 1, 1, 0. allList is A, B, C, D and list
 * is A, D.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.meeting.IpadTaskInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindIpadTaskListEvent extends RspKCoolEvent {
	private String msgXml;

    /**
     * Never reset, so ids keep climbing if parserResponse or find runs again on the same object,
     * and both lists grow.
     */
    private int number =0;
    
	// 该集合为树形集合
	private List<IpadTaskInfo> list = new ArrayList<IpadTaskInfo>();
	
	// 该集合无树形结构
	private List<IpadTaskInfo> allList = new ArrayList<IpadTaskInfo>();
	

	public RspFindIpadTaskListEvent() {
		super(ReqKCoolEvent.REQ_FINDIPADTASKLIST_EVENT);
	}
	@Override
	public boolean parserResponse(String xml) {
	        XmlNode xmlNode = new XmlNode();
	        msgXml = xml;
	        isValid = xmlNode.loadXml(xml);
	        if (isValid)
	        {
	        		XmlNode taskListXmlNode = xmlNode.selectSingleNode("TASKLIST");
	        		// A loaded response without TASKLIST leaves both lists empty.
	        		XmlNodeList subNodeList = taskListXmlNode != null ? taskListXmlNode.selectChildNodes() : new XmlNodeList();
	        		// 解析任务列表
	        		find(subNodeList, list,0);
	        		
	        }
		return isValid;
	}
	
	public void find(XmlNodeList subNodeList, List<IpadTaskInfo> list, int pId) {
		
		 int count = subNodeList.count();
	        for (int i = 0; i < count; i++)
	        {
	        		// Bumped before use, so ids start at 1 and 0 is left for the top level's
	        		// parent id.
	        		number++;
	            XmlNode node = subNodeList.get(i);
	            IpadTaskInfo info = new IpadTaskInfo();
	            String TASKID = node.selectSingleNodeText("TASKID");
	            info.setTASKID(TASKID);
	            XmlNode cdata = node.selectSingleNode("TASKNAME");
	            // TASKNAME is set only when present and its trimmed CDATA is not the word "null".
	            if(cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null"))
	            {
	            	String TASKNAME = cdata.getCDATA();
	                info.setTASKNAME(TASKNAME);
	            }
	            list.add(info);
	            
	            // Set after the task is added to list; the same object is shared by both lists, so
	            // the id shows in each.
	            info.setId(number);
	            info.setpId(pId);
	            allList.add(info);
	            
	            XmlNode subList_ = node.selectSingleNode("SUBTASKLIST");
	            // Every task must contain SUBTASKLIST, even an empty one: the node is dereferenced
	            // directly, and a missing one throws NullPointerException.
	            XmlNodeList subList = subList_.selectChildNodes();
	            // 解析子列表
	            if (subList != null && subList.count() > 0)
	            {
	                 info.sunTaskList = new ArrayList<IpadTaskInfo>();
                    // Children are numbered before the next sibling, which gives the depth-first
                    // order of the ids and of allList.
                    find(subList, info.sunTaskList,info.getId());
	            }
	           
	        
	        }
	}
	public String getMsgXml()
    {
        return msgXml;
    }

	public List<IpadTaskInfo> getIpadTaskInfoList(){
		return list;
	}
	public List<IpadTaskInfo> getAllList() {
		return allList;
	}
	
}
