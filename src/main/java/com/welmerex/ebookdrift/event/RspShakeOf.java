/*
 * Parses the reply to a REQ_SHAKEOF request into two counters, a description and, when present,
 * one ShakeEBookInfo. parserResponse keeps RETUREDESC even on failure and makes the reply invalid
 * for a non-success RETURECODE. On success it reads CHANCESIZE and RECSIZE. A book is built only
 * when a BOOK node exists and its ID is non-empty.
 */
package com.welmerex.ebookdrift.event;

import android.text.TextUtils;

import com.welmerex.ebookdrift.ShakeEBookInfo;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspShakeOf extends RspKCoolEvent {	
	//抽中书的数量
	private String CHANCESIZE;
	//收到了多少本书
	private String RECSIZE;
	private String RETUREDESC;
	private ShakeEBookInfo info;
	
	public RspShakeOf() {
		super(ReqKCoolEvent.REQ_SHAKEOF);
	}
	
	@Override
	public boolean parserResponse(String responseContent) {
		
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseContent);			
		if (isValid) {
			String RETURECODE = xmlnode.selectSingleNodeText("RETURECODE");
			// RETUREDESC is read before the code check, so getRETUREDESC can describe a failure.
			RETUREDESC = xmlnode.selectSingleNodeText("RETUREDESC");
			if(!RETURECODE.equals("success")){
				isValid = false;				
				return isValid;
			}
			CHANCESIZE =  xmlnode.selectSingleNodeText("CHANCESIZE");
			RECSIZE = xmlnode.selectSingleNodeText("RECSIZE");
			
			XmlNode BOOK = xmlnode.selectSingleNode("BOOK");
			// A missing BOOK or an empty ID still returns true and leaves getInfo null, so callers
			// check for null.
			if(BOOK == null)
				return isValid;
			
			String ID = BOOK.selectSingleNodeText("ID");
			
			if(TextUtils.isEmpty(ID))
				return isValid;
			
			info = new ShakeEBookInfo();
			info.ID = BOOK.selectSingleNodeText("ID");
			info.BOOKNAME =  BOOK.selectNodeCDATA("BOOKNAME");
			info.TRANSACTION =  BOOK.selectNodeCDATA("TRANSACTION");
			info.BOOKPHOTO = BOOK.selectNodeCDATA("BOOKPHOTO");
			info.BOOKSTART =  BOOK.selectSingleNodeText("BOOKSTART");
			info.THEUSER =  BOOK.selectSingleNodeText("THEUSER");
			info.THEUSERANDORG = BOOK.selectNodeCDATA("THEUSERANDORG");
			info.THEUSERPHONE = BOOK.selectNodeCDATA("THEUSERPHONE");		
			info.THEUSERIMG = BOOK.selectSingleNodeText("THEUSERIMG");		
			// info.RECSIZE is read from inside BOOK and is kept apart from the top-level RECSIZE
			// stored in the field.
			info.RECSIZE = BOOK.selectSingleNodeText("RECSIZE");		
			
		}
		return isValid;
	}

	public ShakeEBookInfo getInfo() {
		return info;
	}

	public String getCHANCESIZE() {
		return CHANCESIZE;
	}

	public String getRETUREDESC() {
		return RETUREDESC;
	}

	public String getRECSIZE() {
		return RECSIZE;
	}

	
	
	

}
