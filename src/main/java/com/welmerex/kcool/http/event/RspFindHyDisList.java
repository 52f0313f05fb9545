/*
 * Parses a discussion-list reply into DisInfo records, each with an optional list of attached
 * files. parserResponse walks the DISLIST children in order, copying each discussion's id,
 * subject, content, created date and comment count. It then turns each FILELIST entry into a
 * FileInfo. Results build up in one list that getDisInfoList hands out; a load failure writes the
 * whole reply to the debug log and returns false.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindHyDisList extends RspKCoolEvent {

    /**
     * Starts empty and is only appended to, so it is never null, and a second parse adds to the
     * earlier results.
     */
    private ArrayList<DisInfo> mDisInfos  = new ArrayList<DisInfo>();
    
    public RspFindHyDisList() {
        super(ReqKCoolEvent.REQ_findHyDisList_EVENT);
    }

    public ArrayList<DisInfo> getDisInfoList()
    {
        return mDisInfos ;
    }

	@Override
    public boolean parserResponse(String xml)
    {
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid)
        {
            XmlNode node = xmlNode.selectSingleNode("DISLIST");
            if (node != null)
            {
                XmlNodeList nodeList = node.selectChildNodes();
                // Reassigned for every discussion, so it only ever holds the current discussion's
                // files.
                XmlNodeList FILELISTXml = null;
                if (nodeList != null && nodeList.count() > 0)
                {
                    for (int i = 0; i < nodeList.count(); i++)
                    {
                        DisInfo disInfo = new DisInfo();
                        XmlNode DISCUSSION = nodeList.get(i);
                        disInfo.mID = DISCUSSION.selectSingleNodeText("DISID");
                        // Each discussion must contain DISSUBJECT, DISCONTENT and FILELIST: each
                        // node is dereferenced without a null check, so a missing one throws
                        // NullPointerException out of parserResponse.
                        XmlNode DISSUBJECT = DISCUSSION.selectSingleNode("DISSUBJECT");
                        disInfo.mName = (DISSUBJECT.getCDATA());
                        XmlNode DISCONTENT = DISCUSSION.selectSingleNode("DISCONTENT");
                        disInfo.mCommentContent = (DISCONTENT.getCDATA());
                        disInfo.mCreatedDate = DISCUSSION.selectSingleNodeText("CREATEDDATE");
                        // The tag name is read exactly as COMMMENTCOUNT.
                        disInfo.mCommmentCount = DISCUSSION.selectSingleNodeText("COMMMENTCOUNT");
                        // Logs each subject at info level; a null subject prints as "null".
                        Log.i("DISCUSSION", disInfo.mName + "");
                        XmlNode FILELIST = DISCUSSION.selectSingleNode("FILELIST");
                        FILELISTXml = FILELIST.selectChildNodes();
                        
                        if (FILELISTXml != null && FILELISTXml.count() > 0)
                        {
                        	// Created only when FILELIST has children; an empty FILELIST leaves
                        	// mFileList at DisInfo's initial value.
                        	disInfo.mFileList= new ArrayList<FileInfo>(FILELISTXml.count());
                            for (int j = 0; j < FILELISTXml.count(); j++)
                            {
                                FileInfo fileInfo = new FileInfo();
                                XmlNode path = FILELISTXml.get(j);
                                // A null child entry is skipped and adds nothing to mFileList.
                                if (path != null)
                                {
                                    fileInfo.mFileID = path.selectSingleNodeText("FILEID");
                                    // FILENAME is required in every file entry, as its node is
                                    // dereferenced directly.
                                    fileInfo.mFileName = path.selectSingleNode("FILENAME").getCDATA();
                                    String mFileName = fileInfo.mFileName;
                                    Log.i("FILENAME", fileInfo.mFileName + "");
                                    // The extension comes from FILEEXT here, and the condensed
                                    // path from FILECONDENSEPATH.
                                    fileInfo.mFileExt = path.selectSingleNodeText("FILEEXT");
                                    fileInfo.mFilePath = path.selectSingleNodeText("FILEPATH");
                                    fileInfo.mFileCondensePath = path.selectSingleNodeText("FILECONDENSEPATH");
                                    disInfo.mFileList.add(fileInfo);
                                }
                            }
                            
                        }
                        this.mDisInfos.add(disInfo);
                    }
                }
            }
        }
        else
        {
            Logger.debugMessage("RspGetDisListEvent.parserResponse(): load XML error == " + xml);
        }
        return isValid;
    }

    

}
