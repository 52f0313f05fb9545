/*
 * Parses a recommendation response into three results: image entries from IMGLIST, an AppPageAuth
 * built from AUHTINFO, and system recommendations from SYSRECOMMENDLIST. Each section is optional
 * and is read on its own, so a missing section leaves its field as it was: an empty list, or a
 * null appPageAuth. Entries of both lists become KnoInfo objects, but each section maps different
 * XML tags onto the same fields.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.AppPageAuth;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindRecommendList extends RspKCoolEvent {
	/**
	 * Null until a response that contains AUHTINFO is parsed.
	 */
	public AppPageAuth appPageAuth;
	public List<KnoInfo> SYSRECOMMENDLISTLIST = new ArrayList<KnoInfo>();
	public List<KnoInfo> IMGLIST = new ArrayList<KnoInfo>();

	public RspFindRecommendList() {
		super(ReqKCoolEvent.REQ_findRecommendList);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode subChild1 = xmlNode.selectSingleNode("IMGLIST");
			XmlNodeList IMGLISTXml = null;
			if (subChild1 != null) {
				IMGLISTXml = subChild1.selectChildNodes();
				Log.i("count", "" + IMGLISTXml.count());
				if (IMGLISTXml != null && IMGLISTXml.count() > 0) {
					// A non-empty IMGLIST replaces the list with a new one; an empty one keeps the
					// earlier list.
					IMGLIST = new ArrayList<KnoInfo>(IMGLISTXml.count());
					for (int j = 0; j < IMGLISTXml.count(); j++) {
						XmlNode subChild3 = IMGLISTXml.get(j);

						KnoInfo knoMapInfo = new KnoInfo();
						// In image entries TYPEID fills mKnoId and URLTYPE fills mFromtype, so
						// these fields come from different tags than in the system recommendations
						// below.
						knoMapInfo.mKnoId = subChild3
								.selectSingleNodeText("TYPEID");
						knoMapInfo.mFromtype = subChild3.selectSingleNode(
								"URLTYPE").getCDATA();
						knoMapInfo.mknoImgPath = subChild3
								.selectSingleNodeText("PATH");
						knoMapInfo.METAID = subChild3
								.selectSingleNodeText("METAID");
						knoMapInfo.IMGPATH = subChild3
								.selectSingleNodeText("IMGPATH");
						IMGLIST.add(knoMapInfo);
					}
				}
			}

			// 解析配置信息
			XmlNode AUHTINFO = xmlNode.selectSingleNode("AUHTINFO");
			if (AUHTINFO != null) {
				// A new AppPageAuth is made on each parse that has AUHTINFO. Every access flag and
				// unread counter is copied as raw text with no conversion.
				appPageAuth = new AppPageAuth();
				appPageAuth.ZONEID = AUHTINFO.selectSingleNodeText("ZONEID");
				appPageAuth.ZONENAME = AUHTINFO.selectSingleNodeText("ZONENAME");
				appPageAuth.XJAUTH = AUHTINFO.selectSingleNodeText("XJAUTH");
				appPageAuth.CPAUTH = AUHTINFO.selectSingleNodeText("CPAUTH");
				appPageAuth.XTAUTH = AUHTINFO.selectSingleNodeText("XTAUTH");
				appPageAuth.XMAUTH = AUHTINFO.selectSingleNodeText("XMAUTH");
				appPageAuth.BANKAUTH = AUHTINFO.selectSingleNodeText("BANKAUTH");
				appPageAuth.HYAUTH = AUHTINFO.selectSingleNodeText("HYAUTH");
				appPageAuth.EBOOKAUTH = AUHTINFO.selectSingleNodeText("EBOOKAUTH");
				appPageAuth.MAPINFO = AUHTINFO.selectSingleNodeText("MAPINFO");
				appPageAuth.PMNAME= AUHTINFO.selectSingleNodeText("PMNAME");
				appPageAuth.BANKPMID = AUHTINFO.selectSingleNodeText("BANKPMID");
				appPageAuth.PMUNREAD = AUHTINFO.selectSingleNodeText("PMUNREAD");
				appPageAuth.XJUNREAD= AUHTINFO.selectSingleNodeText("XJUNREAD");
				appPageAuth.CPUNREAD= AUHTINFO.selectSingleNodeText("CPUNREAD");
				appPageAuth.XTUNREAD = AUHTINFO.selectSingleNodeText("XTUNREAD");
				appPageAuth.GZHUNREAD = AUHTINFO.selectSingleNodeText("GZHUNREAD");
				appPageAuth.TSQUNREAD = AUHTINFO.selectSingleNodeText("TSQUNREAD");
				appPageAuth.MSGUNREAD = AUHTINFO.selectSingleNodeText("MSGUNREAD");
				appPageAuth.XMUNREAD = AUHTINFO.selectSingleNodeText("XMUNREAD");
				appPageAuth.EBOOKREAD = AUHTINFO.selectSingleNodeText("EBOOKREAD");
			}

			XmlNode subChild2 = xmlNode.selectSingleNode("SYSRECOMMENDLIST");
			XmlNodeList SYSRECOMMENDLISTXml = null;

			if (subChild2 != null) {
				SYSRECOMMENDLISTXml = subChild2.selectChildNodes();

				// As with IMGLIST, only a non-empty section replaces SYSRECOMMENDLISTLIST.
				if (SYSRECOMMENDLISTXml != null && SYSRECOMMENDLISTXml.count() > 0) {
					SYSRECOMMENDLISTLIST = new ArrayList<KnoInfo>(SYSRECOMMENDLISTXml.count());
					for (int j = 0; j < SYSRECOMMENDLISTXml.count(); j++) {
						XmlNode subChild3 = SYSRECOMMENDLISTXml.get(j);
						
						KnoInfo knoMapInfo = new KnoInfo();
						// TITLE and INTRODUCTION are optional, so each is read only when its
						// element is present and otherwise keeps the KnoInfo default.
						if (subChild3.selectSingleNode("TITLE") != null) {
							knoMapInfo.mKnoTitle = subChild3.selectSingleNode(
									"TITLE").getCDATA();
						}
						// URL is read here and again into the URL field, so mknoImgPath and URL
						// hold the same value for a system recommendation.
						knoMapInfo.mknoImgPath = subChild3.selectNodeCDATA("URL");
						knoMapInfo.mKnoId = subChild3.selectSingleNodeText("ID");
						knoMapInfo.METAID = subChild3.selectSingleNodeText("METAID");
						knoMapInfo.IMGPATH = subChild3.selectSingleNodeText("IMGPATH");
						if (subChild3.selectSingleNode("INTRODUCTION") != null) {
							knoMapInfo.subject = subChild3.selectSingleNode("INTRODUCTION").getCDATA();
						}
						// TYPE fills mFromtype and CREATETIME fills mLastUpdateDate, both as plain
						// text.
						knoMapInfo.mFromtype = subChild3.selectSingleNodeText("TYPE");
						knoMapInfo.mLastUpdateDate = subChild3.selectSingleNodeText("CREATETIME");
						Log.i("SYSRECOMMENDLISTLIST", knoMapInfo.toString());
						knoMapInfo.URL = subChild3.selectNodeCDATA("URL");
						Log.d("jdoe", "knoMapInfo.URL="+knoMapInfo.URL);
						SYSRECOMMENDLISTLIST.add(knoMapInfo);
					}
				}
			}
			
		}

		return isValid;
	}

	public List<KnoInfo> getSYSRECOMMENDLISTLIST() {
		return SYSRECOMMENDLISTLIST;
	}

	/**
	 * Replaces the list reference. A later parse with a non-empty SYSRECOMMENDLIST swaps in a new
	 * list instead of adding to this one.
	 */
	public void setSYSRECOMMENDLISTLIST(List<KnoInfo> sYSRECOMMENDLISTLIST) {
		SYSRECOMMENDLISTLIST = sYSRECOMMENDLISTLIST;
	}

}
