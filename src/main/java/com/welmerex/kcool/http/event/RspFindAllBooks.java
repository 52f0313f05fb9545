/*
 * Parses the findAllBooks reply into a list of KnoInfo. parserResponse keeps the raw XML and walks
 * from the o node to booksAll. It then turns each child of booksAll into one KnoInfo holding its
 * id, title, abstract, creator, mobile image path, metaid and publisher.
 */
package com.welmerex.kcool.http.event;

import android.util.Log;

import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindAllBooks extends RspKCoolEvent {
	private String mXml;
	public List<KnoInfo> allBooks;

	public RspFindAllBooks() {
		super(ReqKCoolEvent.REQ_findAllBooks);
	}

	@Override
	public boolean parserResponse(String xml) {
		this.mXml = xml;

		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode globalNode = xmlNode.selectSingleNode("o");
			XmlNode ALLBOOK = globalNode.selectSingleNode("booksAll");
			//顶层
			XmlNodeList ALLBOOKXML = ALLBOOK.selectChildNodes();
			Log.i("count", "ALLBOOKXML:" + (ALLBOOKXML != null ? ALLBOOKXML.count() : 0));
			// When booksAll has no children, allBooks is not assigned, so on a first parse
			// getAllBooks returns null rather than an empty list.
			if (ALLBOOKXML != null && ALLBOOKXML.count() > 0)//二层
			{

				allBooks = new ArrayList<KnoInfo>(ALLBOOKXML.count());
				for (int j = 0; j < ALLBOOKXML.count(); j++) {
					XmlNode subChild3 = ALLBOOKXML.get(j);
					KnoInfo knoMapInfo = new KnoInfo();// 知识地图信息对象
					knoMapInfo.mKnoId = subChild3.selectSingleNodeText("id");
					String mKnoId = knoMapInfo.mKnoId;

					// Unlike the abstract, the title node is used without a null check, so each
					// book element is expected to contain one.
					knoMapInfo.mKnoTitle = subChild3.selectSingleNode("title")
							.getCDATA();

					XmlNode cdata = subChild3.selectSingleNode("abstract");

					// 取出简介
					if (cdata != null && cdata.getCDATA() != null
							&& !cdata.getCDATA().trim().equals("null")) {
						knoMapInfo.subject = cdata.getCDATA();
					}
					knoMapInfo.mKnoCreaters = subChild3
							.selectSingleNodeText("creator");

					knoMapInfo.mknoImgPath = subChild3
							.selectSingleNodeText("mobileImgPath");
					knoMapInfo.METAID = subChild3.selectSingleNodeText("metaid");
					knoMapInfo.mPublisher=subChild3.selectSingleNodeText("publisher");

					allBooks.add(knoMapInfo);
				}

			}

		}

		return isValid;
	}

	public List<KnoInfo> getAllBooks() {
		return allBooks;
	}

	public void setAllBooks(List<KnoInfo> allBooks) {
		this.allBooks = allBooks;
	}

}
