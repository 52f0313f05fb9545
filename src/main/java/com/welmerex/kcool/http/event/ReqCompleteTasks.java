/*
 * Asks the server to complete the task held in a tree node. The node given at construction
 * supplies the task id for the request, and the same node object is passed to the RspCompleteTasks
 * built for the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.TaskInfo;
import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqCompleteTasks extends ReqKCoolEvent {
    private Node node=null;

    public ReqCompleteTasks(Node node) {
        super(ReqKCoolEvent.REQ_completeTasks);
        this.node=node;
        methodName = "completeTasks";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        // The node must be non-null and hold a TaskInfo; otherwise building the parameters throws
        // a NullPointerException or a ClassCastException here.
        TaskInfo info = (TaskInfo)node.getObj();
        paramsMapContent.put("taskId", info.mTaskID);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        RspCompleteTasks rspEvent=new RspCompleteTasks();
        rspEvent.setNode(node);
        return rspEvent;
    }
}
