/*
 * Parses one page of a zone listing. Under PMRESULT it reads the unread total, the update flag and
 * the latest name, then turns each PMLIST child into a ZoneInfo appended to mZoneInfos. A page
 * number given at construction is carried along unchanged, so a caller can match the reply to its
 * request. The raw XML is kept only when it loads.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindCommPmPageListEvent extends RspKCoolEvent
{	
	private int                   mUnReadCount;						//未读消息总数
	private String 				  isPubUpdate;	
	private String                lastPmName;						//最新发文名称
	private String                mXml;
	private String                mPageNum;						//page asked for; null when read from the cache
	
	/**
	 * Created eagerly and only appended to by parserResponse, so parsing twice into one object
	 * accumulates entries. It can be null only if setZoneInfoList is given null.
	 */
	private ArrayList<ZoneInfo>   mZoneInfos = new ArrayList<ZoneInfo>();	 //基本信息
	
	
	public RspFindCommPmPageListEvent()
	{		
		super(ReqKCoolEvent.REQ_findCommPmPageList_EVENT);
	}
	
	/** The reply to the request for page pageNum, which getPageNum gives back. */
	public RspFindCommPmPageListEvent(String pageNum)
	{
		// Chains to the no-argument constructor first, so the request type is set before the page
		// is stored.
		this();
		mPageNum = pageNum;
	}
	
	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid)
		{
        	// Set only after a successful load, so getmXml is null for a reply that fails to load.
        	mXml = xml;
			XmlNode node = xmlNode.selectSingleNode("PMRESULT");
			if (node == null)
				return isValid;
			
			String unreadcount = node.selectSingleNodeText("UNREADCOUNT");
			// Missing or blank text gives 0. Non-numeric text makes Integer.parseInt throw
			// NumberFormatException out of parserResponse.
			if( unreadcount!=null && !unreadcount.trim().equals("") ){
				mUnReadCount =  Integer.parseInt(unreadcount);
			}else{
				mUnReadCount = 0;
			}
			
			 isPubUpdate = node.selectSingleNodeText("COMMPMUPDATE");
			 
			XmlNode data = node.selectSingleNode("LASTPMNAME");
			if ((data != null) && (data.getCDATA() != null) && !data.getCDATA().trim().equals("null"))
			{
				lastPmName =  data.getCDATA();
			}
			
			XmlNode subNode = node.selectSingleNode("PMLIST");
			if( subNode != null ){
				XmlNodeList nodeList = subNode.selectChildNodes();
				// An empty PMLIST returns early but keeps the unread count, flag and latest name
				// already read.
				if (nodeList == null || nodeList.count() <= 0)
					return isValid;
				
				for (int i = 0; i < nodeList.count(); i++)
				{
					// From here on node is the list item, not PMRESULT.
					node = nodeList.get(i);
					ZoneInfo info = new ZoneInfo();
					info.mPmID = node.selectSingleNodeText("PMID");	
					data = node.selectSingleNode("PMNAME");
					if ((data != null) && (data.getCDATA() != null) && !data.getCDATA().trim().equals("null"))
					{
						info.mPmName = data.getCDATA();
					}
					 info.mPmUnread = node.selectSingleNodeText("PMUNREAD");
					 info.mLimit = 	 node.selectSingleNodeText("LIMIT");
					 info.mPmLean_Project = node.selectSingleNodeText("LEANPROJECT");
					 info.mContentLastestUdpdate = node.selectSingleNodeText("CONTENTLASTESTUDPDATE");
					 info.mDiscussioncount = node.selectSingleNodeText("DISCUSSIONCOUNT");
					 info.mTaskcount = node.selectSingleNodeText("TASKCOUNT");
					 info.mFilecount = node.selectSingleNodeText("FILECOUNT");
					 info.mLOGOPATH = node.selectSingleNodeText("LOGOPATH");
					 data = node.selectSingleNode("LATESTSUBJECT");
					if ((data != null) && (data.getCDATA() != null) && !data.getCDATA().trim().equals("null"))
					{
						info.mLATESTSUBJECT = data.getCDATA();
					}
					// Appended in XML order, so list position matches the order in the reply.
					mZoneInfos.add(info);
				}				
			}
		}
		return isValid;
	}

		
	public ArrayList<ZoneInfo> getZoneInfoList() {
		return mZoneInfos;
	}

	public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList) {
		mZoneInfos = zoneInfoList;
	}

	public int getUnReadCount() {
		return mUnReadCount;
	}

	public String getIsPubUpdate() {
		return isPubUpdate;
	}

	public String getLastPmName() {
		return lastPmName;
	}

	public String getmXml() {
		return mXml;
	}
	
	public String getPageNum() {
		return mPageNum;
	}
	
}
