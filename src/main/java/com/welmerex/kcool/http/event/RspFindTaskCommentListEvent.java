/*
 * Turns an XML reply listing tasks into DisInfo entries, one for each child of TASKLIST whose
 * element name is TASK in any letter case. Children with other names are logged and skipped. A
 * reply that fails to load is logged in full. Entries build up in a list made in the constructor,
 * so a second parse on the same instance appends to the first results.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindTaskCommentListEvent extends RspKCoolEvent
{
    private ArrayList<DisInfo> mDisInfos;
    
    public RspFindTaskCommentListEvent()
    {
        super(ReqKCoolEvent.REQ_findTaskCommentList_EVENT);
        mDisInfos = new ArrayList<DisInfo>();
    }

    public ArrayList<DisInfo> getDisInfoList()
    {
        return this.mDisInfos;
    }

    public boolean parserResponse(String responseStr)
    {
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(responseStr);
        if (isValid)
        {
            XmlNode node = xmlNode.selectSingleNode("TASKLIST");
            if(node != null)
            {
                XmlNodeList nodeList = node.selectChildNodes();
                if (nodeList != null && nodeList.count() > 0)
                {
                    for(int i = 0; i < nodeList.count(); i++)
                    {
                        // The DisInfo is created before the name check, but only TASK children
                        // reach the add below; the others are dropped after the log line.
                        DisInfo disInfo = new DisInfo();
                        XmlNode child = nodeList.get(i);
                        String type = child.getName();
                        
                        // The match ignores case, so "task" and "Task" are accepted too.
                        if("TASK".equalsIgnoreCase(type))
                        {
                            // Every entry this parser produces gets type 2, whatever the other
                            // fields hold.
                            disInfo.mType = 2;
                            
                            disInfo.mID = child.selectSingleNodeText("TASKID");
                            XmlNode data = child.selectSingleNode("TASKNAME");
                            if (data != null)
                            {
                                disInfo.mName = data.getCDATA();
                            }
                            disInfo.mUserFace = child.selectSingleNodeText("USERFACE");
                            disInfo.mCommmentCount = child.selectSingleNodeText("COMMMENTCOUNT");
                            disInfo.mCreatedDate = child.selectSingleNodeText("CREATEDDATE");
                            // Keeps only the text before the first space, so a value with a date
                            // part and a time part yields just the date part. A value with no
                            // space is kept whole, and mCreatedDate above still holds the full
                            // text.
                            disInfo.mCreatedDate1 = child.selectSingleNodeText("CREATEDDATE").split(" ")[0];
                            // The content and the creator are read as CDATA. An absent element
                            // leaves its field unset rather than empty.
                            data = child.selectSingleNode("COMMMENTCONTENT");
                            if(data != null)
                            {
                                disInfo.mCommentContent = data.getCDATA();
                            }
                            data = child.selectSingleNode("CREATEDBY");
                            if(data != null)
                            {
                                disInfo.mCreatedBy = data.getCDATA();
                            }
                            this.mDisInfos.add(disInfo);
                        }
                        else
                        {
                            Logger.debugMessage("RspGetDisListEvent.parserResponse(): Can NOT find node type === " + type);
                        }
                    }
                }
            }
        }
        else
        {
            // Logs the whole response text, so the log shows exactly what failed to load.
            Logger.debugMessage("RspGetDisListEvent.parserResponse(): load XML error == " + responseStr);
        }
        return isValid;
    }
}
