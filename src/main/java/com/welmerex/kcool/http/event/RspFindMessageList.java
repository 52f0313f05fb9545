/*
 * Turns the XML reply to a message-list request into a list of FriendMsgInfo items. parserResponse
 * keeps the raw text, loads it, and sets isValid from whether loading worked. It then walks each
 * child of MESSAGELIST, copies named child values into the item's fields and derives a numeric
 * type from KNO_TYPE (and FRIEND_TYPE). Items end up in the public MESSAGELIST, which
 * getMESSAGELIST returns and setMESSAGELIST replaces.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;
import android.util.Log;

import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindMessageList extends RspKCoolEvent {

    private String mXml;
    /**
     * Starts empty, so a reply with no MESSAGELIST items gives callers an empty list rather than
     * null.
     */
    public List<FriendMsgInfo> MESSAGELIST = new ArrayList<FriendMsgInfo>();

    public RspFindMessageList() {
        super(ReqKCoolEvent.REQ_findMessageList);
    }

    public boolean parserResponse(String xml) {
        // Stored before loading, so getmXml returns the text even when the XML fails to load.
        mXml = xml;
        XmlNode rootNode = new XmlNode();
        // isValid only reflects loading; a reply without MESSAGELIST still returns true with the
        // list unchanged.
        this.isValid = rootNode.loadXml(xml);
        if (this.isValid) {
            XmlNode ShopListTmp = rootNode.selectSingleNode("MESSAGELIST");
            XmlNodeList listXml = (ShopListTmp != null) ? ShopListTmp.selectChildNodes() : null;
            if ((listXml != null) && (listXml.count() > 0)) {
                // A new list sized to the child count replaces the old one, but only when items
                // exist; if a later call finds none, the earlier list stays.
                MESSAGELIST = new ArrayList<FriendMsgInfo>(listXml.count());
                XmlNode item;
                for (int j = 0; j < listXml.count(); ++j) {
                    item = listXml.get(j);
                    FriendMsgInfo knoMapInfo = new FriendMsgInfo();
                    knoMapInfo.TARGET_ID = item.selectSingleNodeText("TARGET_ID");
                    knoMapInfo.mSHARETITLE = item.selectSingleNodeText("MSG_TITLE");
                    // The body is read as CDATA, not plain text, and only when the node exists, so
                    // the lookup is not dereferenced as null.
                    if (item.selectSingleNode("MSG_CONTENT") != null) {
                        knoMapInfo.mDISCUSSIONCONTENT = item.selectSingleNode("MSG_CONTENT").getCDATA();
                    }
                    knoMapInfo.mSHARESOUREID = item.selectSingleNodeText("KNO_ID");
                    knoMapInfo.mUSERNAME = item.selectSingleNodeText("CREATED_BY");
                    knoMapInfo.mTIME = item.selectSingleNodeText("CREATED_DATE");
                    knoMapInfo.mUSERFACE = item.selectSingleNodeText("USERFACE");
                    knoMapInfo.XJAUTH = item.selectSingleNodeText("XJAUTH");
                    knoMapInfo.ISADMIN = item.selectSingleNodeText("ISADMIN");
                    knoMapInfo.SHOP_ID = item.selectSingleNodeText("SHOP_ID");
                    knoMapInfo.GROUP_ID = item.selectSingleNodeText("GROUP_ID");
                    knoMapInfo.PM_ID = item.selectSingleNodeText("PM_ID");
                    knoMapInfo.PM_NAME = item.selectSingleNodeText("PM_NAME");
                    knoMapInfo.GRADE = item.selectSingleNodeText("GRADE");
                    knoMapInfo.KNO_NAME = item.selectSingleNodeText("KNO_NAME");
                    knoMapInfo.META_ID = item.selectSingleNodeText("METAID");
                    knoMapInfo.BOOK_COVER_URL = item.selectSingleNodeText("KNOEXT");
                    knoMapInfo.MSG_ID = item.selectSingleNodeText("MSG_ID");
                    knoMapInfo.GROUP_TYPE = item.selectSingleNodeText("GROUP_TYPE");
                    String KNO_TYPE = item.selectSingleNodeText("KNO_TYPE");
    	            // The add is inside this check, so items whose KNO_TYPE is empty or missing
    	            // are dropped entirely.
    	            if(!TextUtils.isEmpty(KNO_TYPE)){
    	            	// friend messages map to a type by their friend kind
    	            	if("3".equalsIgnoreCase(KNO_TYPE)){
    	            		String FRIEND_TYPE = item.selectSingleNodeText("FRIEND_TYPE");
    	            		if(!TextUtils.isEmpty(FRIEND_TYPE)){
    	            			if("S".equalsIgnoreCase(FRIEND_TYPE)){
    	            				knoMapInfo.type = 21;
    	            			} else if("Y".equalsIgnoreCase(FRIEND_TYPE)){
    	            				knoMapInfo.type = 22;
    	            			} else if("N".equalsIgnoreCase(FRIEND_TYPE)){
    	            				knoMapInfo.type = 23;
    	            			}
    	            		}
    	            	} else if(ActivityUtil.isInteger(KNO_TYPE)){
    	            		knoMapInfo.type = Integer.parseInt(KNO_TYPE);
    	            	}
    	            	Log.i("MESSAGELIST", knoMapInfo.toString());
    	            	MESSAGELIST.add(knoMapInfo);
    	            }
                }
            }
        }
        return this.isValid;
    }

    public String getmXml() {
        return mXml;
    }

    /**
     * Returns the stored list itself, so callers' changes affect this object.
     */
    public List<FriendMsgInfo> getMESSAGELIST() {
        return MESSAGELIST;
    }

    public void setMESSAGELIST(List<FriendMsgInfo> mESSAGELIST) {
        MESSAGELIST = mESSAGELIST;
    }
}
