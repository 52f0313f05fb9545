/*
 * Turns the findShareWithMyFile XML reply into SkyDriveFile objects exposed by getList. Parsing
 * matches RspFindMyShare field for field, sDate included, and the request's event code
 * ReqKCoolEvent.REQ_FINDSHAREWITHMYFILE is reused as this response's code.
 */
package com.welmerex.kcool.http.eventnew;

import android.text.TextUtils;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.skydrive.SkyDriveFile;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspFindShareWithMyFile extends RspKCoolEvent {
	/**
	 * Accumulates across calls to parserResponse, since nothing resets it.
	 */
	private List<SkyDriveFile> list = new ArrayList<SkyDriveFile>();

	public RspFindShareWithMyFile() {
		super(ReqKCoolEvent.REQ_FINDSHAREWITHMYFILE);
	}

	@Override
	public boolean parserResponse(String response) {

		XmlNode xmlNode = new XmlNode();
		// When loading fails the list stays as it was and the inherited rstCode, untouched here,
		// is returned.
		isValid = xmlNode.loadXml(response);
		if (isValid) {
			String RETURECODE = xmlNode.selectSingleNodeText("RETURECODE");
			if (RETURECODE.equals("success")) {
				XmlNode fileListNode = xmlNode.selectSingleNode("fileList");
				if (fileListNode != null) {
					XmlNodeList fileListChildNode = fileListNode.selectChildNodes("e");
					// A fileList with no e children leaves the list empty while the result still
					// comes from rstCode.
					if (fileListChildNode != null) {
						for (int i = 0; i < fileListChildNode.count(); i++) {
							XmlNode fileNode = fileListChildNode.get(i);
							SkyDriveFile skyDriveFile = new SkyDriveFile();
							String fileId = fileNode.selectSingleNodeText("fileId");
							skyDriveFile.setFileId(fileId);
							String name = fileNode.selectSingleNodeText("name");
							skyDriveFile.setName(name);
							
							String type = fileNode.selectSingleNodeText("type");
							skyDriveFile.setType(type);
							if (type.equals("0")) {
								skyDriveFile.setDirectory(true);
							}
							
							String parId = fileNode.selectSingleNodeText("parId");
							skyDriveFile.setPid(parId);
							String fileSize = fileNode.selectSingleNodeText("fileSize");
							// A size such as "2048" becomes 2048L; an empty value leaves the
							// length unset, and non-numeric text throws NumberFormatException.
							if (!TextUtils.isEmpty(fileSize)) {
								long size = Long.parseLong(fileSize);
								skyDriveFile.setFileLength(size);
							}
							String sDate = fileNode.selectSingleNodeText("sDate");
							skyDriveFile.setUpdDate(sDate);
							String suffix = fileNode.selectSingleNodeText("suffix");
							skyDriveFile.setFileExt(suffix);
							list.add(skyDriveFile);
						}
					}
				}
			}else {
				// Returns isValid, which is true on this branch, after setting rstCode false; the
				// outcome must be read from rstCode.
				this.rstCode = false;
				return this.isValid;
			}
		}
		return this.rstCode;
	}

	public List<SkyDriveFile> getList() {
		return list;
	}


}
