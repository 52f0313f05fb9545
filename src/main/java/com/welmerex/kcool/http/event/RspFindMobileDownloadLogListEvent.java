/*
 * Turns the XML reply to a download-log request into DownloadInfo records. parserResponse loads
 * the XML, sets isValid, then for each child of DOWNLOADLIST fills a record with its id, name,
 * type, time and path. It marks each record as an inactive download and gives it a local save path
 * from DownloadManager. getDownloadInfoList hands out the result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.download.DownloadInfo;
import com.welmerex.kcool.download.DownloadManager;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RspFindMobileDownloadLogListEvent extends RspKCoolEvent{
	/**
	 * Empty by default, so a reply with no items yields an empty list rather than null.
	 */
	List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	public RspFindMobileDownloadLogListEvent() {
		super(ReqKCoolEvent.REQ_findMobileDownloadLogList_EVENT);
	}
	public boolean parserResponse(String xml) {
		XmlNode rootNode = new XmlNode();

		this.isValid = rootNode.loadXml(xml);

		if (this.isValid) {
			XmlNode downLoadListTmp = rootNode.selectSingleNode("DOWNLOADLIST");
			
			XmlNodeList listXml = downLoadListTmp == null ? null : downLoadListTmp.selectChildNodes();
			if ((listXml != null) && (listXml.count() > 0)) {
				downloadInfoList = new ArrayList<DownloadInfo>(listXml.count());
				XmlNode item;
				for (int j = 0; j < listXml.count(); ++j) {
					item = listXml.get(j);
					DownloadInfo downloadInfo = new DownloadInfo();
					downloadInfo.setFileId(item.selectSingleNodeText("AFFIXID"));
					XmlNode fileNameNode = item.selectSingleNode("AFFIXNAME");
					// The name is set only when CDATA exists and is not the literal text "null"
					// after trimming; otherwise it keeps its default.
					if(fileNameNode != null && fileNameNode.getCDATA() != null && !fileNameNode.getCDATA().trim().equals("null")){
						downloadInfo.setFileName(fileNameNode.getCDATA());
					}
					downloadInfo.setType(item.selectSingleNodeText("TYPE"));
					// DOWNLOADTIME must match this layout. On a ParseException the trace is
					// printed, create time stays unset, and the record is still added.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						long time = sdf.parse(item.selectSingleNodeText("DOWNLOADTIME")).getTime();
						downloadInfo.setCreateTime(time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					downloadInfo.setAffixPath(item.selectSingleNodeText("AFFIXPATH"));
		            // These records list past downloads, not running transfers, so each starts
		            // cancelled with nothing fetched but may be resumed.
		            downloadInfo.setState(com.lidroid.xutils.http.HttpHandler.State.CANCELLED);
		            downloadInfo.setFileLength(0);
		            downloadInfo.setProgress(0);
		            downloadInfo.setAutoRename(false);
		            downloadInfo.setAutoResume(true);
		            // the local file is where the download manager puts a file of this type, id and name
		            downloadInfo.setFileSavePath(DownloadManager.savePath(downloadInfo.getType(), downloadInfo.getFileId(), downloadInfo.getFileName()));
		            downloadInfoList.add(downloadInfo);
				}
			}
		}
		return this.isValid;
	}
	/**
	 * Returns the stored list, not a copy.
	 */
	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

}
