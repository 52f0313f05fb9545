/*
 * Turns each e child of the followList node into a FollowInfo. Each FollowInfo carries bookId,
 * bookName (read as CDATA), bookPhoto and receiveName, and is kept in the list getList returns. A
 * "success" reply without followList still parses as valid, with an empty list.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.FollowInfo;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
* @Description: 获取关注的书籍列表
*/
public class RspFindFollowList  extends RspKCoolEvent {
	private ArrayList<FollowInfo> list = new ArrayList<FollowInfo>();

	public RspFindFollowList() {
		super(1159);
	}

	@Override
	public boolean parserResponse(String repsonseContent) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(repsonseContent);
		if (isValid) {
			if ((xmlnode.selectSingleNodeText("RETURECODE")).equals("success")) {
				XmlNode root = xmlnode.selectSingleNode("followList");
				if(root!=null){
					XmlNodeList nods = root.selectChildNodes("e");
					// nods.count() is evaluated on every pass, unlike the cached counts in the
					// other parsers. The list is not changed inside the loop, so the bound stays
					// fixed.
					for(int i=0;i<nods.count();i++){
						FollowInfo info = new FollowInfo();
						XmlNode node = nods.get(i);
						info.bookId =  node.selectSingleNodeText("bookId"); 
						info.bookName = node.selectNodeCDATA("bookName");
						info.bookPhoto = node.selectSingleNodeText("bookPhoto");
						info.receiveName = node.selectSingleNodeText("receiveName");
						list.add(info);
					}
				}
			} else {
				isValid = false;
			}
		}
		return isValid;
	}

	public ArrayList<FollowInfo> getList() {
		return list;
	}
	
	
}
