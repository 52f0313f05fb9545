/*
 * Response for an ebook token request. It carries the ItemHolder and Book supplied at construction
 * back to whoever handles the result, alongside the parsed description. parserResponse stores the
 * raw XML before loading it. When loading succeeds, it copies the RETUREDESC CDATA into
 * returnDesc.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.reading.bookstore.Book;
import com.welmerex.kcool.reading.bookstore.ItemHolder;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspgetEbookToken extends RspKCoolEvent {

	ItemHolder holder;
	Book book;
	private String returnDesc;
	private String xmlMsg;
	/**
	 * The holder and book are only stored here; parsing never reads them.
	 */
	public RspgetEbookToken(ItemHolder holder, Book book) {
		super(ReqKCoolEvent.REQ_getEbookToken);
		this.holder = holder;
		this.book = book;
	}
	


	@Override
	public boolean parserResponse(String xml){
		this.xmlMsg=xml;
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if(isValid)
		{
			XmlNode retureDesc = root.selectSingleNode("RETUREDESC");
			// A missing node, missing CDATA or the literal text "null" leaves returnDesc
			// unchanged.
			if (retureDesc != null && retureDesc.getCDATA() != null
					&& !retureDesc.getCDATA().trim().equals("null")) {
				this.returnDesc = retureDesc.getCDATA();
			}
		}
		return isValid;
	}
	/**
	 * @return the xmlMsg
	 */
	public String getXmlMsg() {
		return xmlMsg;
	}
	public ItemHolder getHolder() {
		return holder;
	}

	public void setHolder(ItemHolder holder) {
		this.holder = holder;
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public String getReturnDesc() {
		return returnDesc;
	}

	public void setReturnDesc(String returnDesc) {
		this.returnDesc = returnDesc;
	}

}
