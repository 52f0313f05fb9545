/*
 * Parses a reply that carries four top-level values (RANKING, EXPLAIN, FOLLOW and RECEIVE) plus a
 * COMMENT node whose BOOK children become DriftInfo entries. parserResponse fills all of these
 * only when the XML loads and RETURECODE is "success". Otherwise isValid is false, and a fresh
 * instance keeps null values and an empty list. The getters expose the parsed values, and getData
 * returns the same list the parser appends to.
 */
package com.welmerex.ebookdrift.event;

import android.util.Log;

import com.welmerex.ebookdrift.DriftInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindBookLogin extends RspKCoolEvent{
	private String RANKING;
	private String EXPLAIN;
	private String FOLLOW;
	private String RECEIVE;
	
	
	/**
	 * The list is never cleared, so reusing one instance for a second parse appends to the first
	 * batch of entries.
	 */
	private List<DriftInfo> data=new ArrayList<DriftInfo>();
	public RspFindBookLogin() {
		super(ReqKCoolEvent.REQ_FINDBOOKLOGIN);
	}

	@Override
	public boolean parserResponse(String repsonseContent) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(repsonseContent);
		if (isValid) {
			if ((xmlnode.selectSingleNodeText("RETURECODE")).equals("success")) {
				RANKING=xmlnode.selectSingleNodeText("RANKING");
				EXPLAIN=xmlnode.selectSingleNodeText("EXPLAIN");
				FOLLOW=xmlnode.selectSingleNodeText("FOLLOW");
				RECEIVE=xmlnode.selectSingleNodeText("RECEIVE");
				// Only RANKING and EXPLAIN are written to the debug log, under the tag
				// "bookdrift".
				Log.d("bookdrift", "RANKING="+RANKING+"   EXPLAIN="+EXPLAIN);
				XmlNode commentRoot=xmlnode.selectSingleNode("COMMENT");
				XmlNodeList bookRoots=commentRoot.selectChildNodes("BOOK");
				int count=bookRoots.count();
				for(int i=0;i<count;i++){
					XmlNode root=bookRoots.get(i);
					DriftInfo info=new DriftInfo();
					info.BOOKPHOTO=root.selectSingleNodeText("BOOKPHOTO");
					// The TYPE tag is read twice, into both BOOKTYPE and TYPE, so both fields hold
					// the same text for these entries.
					info.BOOKTYPE=root.selectSingleNodeText("TYPE");
					info.DATE=root.selectSingleNodeText("DATE");
					// The book id comes from the BOOKID tag here, not from ID as in RspFindBookAll
					// and RspFindBookById.
					info.ID=root.selectSingleNodeText("BOOKID");
					// The USERNAME tag is read as CDATA and stored in RECEIVEUSERANDORG.
					info.RECEIVEUSERANDORG=root.selectNodeCDATA("USERNAME");
					info.RECEIVESIZE=root.selectSingleNodeText("RECEIVESIZE");
					info.LOOKSIZE=root.selectSingleNodeText("LOOKSIZE");
					info.ISGOOD=root.selectSingleNodeText("ISGOOD");
					info.ISBAD=root.selectSingleNodeText("ISBAD");
					info.GOODGIVE=root.selectSingleNodeText("GOODGIVE");
					info.BADGIVE=root.selectSingleNodeText("BADGIVE");
					info.TYPENAME=root.selectSingleNodeText("TYPENAME");
					info.BOOKNAME=root.selectNodeCDATA("BOOKNAME");
					info.BOOKCOMSIZE=root.selectSingleNodeText("BOOKCOMSIZE");
					info.TYPE=root.selectSingleNodeText("TYPE");
					info.TRANID=root.selectSingleNodeText("TRANID");
					info.TRANNAME=root.selectNodeCDATA("TRANNAME");
					info.ISRECEIVE=root.selectSingleNodeText("ISRECEIVE");
					info.ISFOLLOW=root.selectSingleNodeText("ISFOLLOW");
					this.data.add(info);
				}
			}else{
				isValid = false;
			}
		}
		return isValid;
	}

	public List<DriftInfo> getData() {
		return data;
	}

	public String getRANKING() {
		return RANKING;
	}

	public String getEXPLAIN() {
		return EXPLAIN;
	}

	public String getFOLLOW() {
		return FOLLOW;
	}

	public String getRECEIVE() {
		return RECEIVE;
	}

	

}
