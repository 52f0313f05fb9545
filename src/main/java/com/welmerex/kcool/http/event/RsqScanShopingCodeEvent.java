/*
 * Turns a barcode-scan response into a single CommodityDetailsInfo. After the XML loads, the
 * presence of RETRUNDATA decides whether details are built at all. The fields are looked up
 * through root rather than through the RETRUNDATA node. Plain text fields are copied as they come,
 * while GOODSNAME and RETURNDESC are read as CDATA only when their node exists.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommodityDetailsInfo;
import com.welmerex.kcool.util.xml.XmlNode;

public class RsqScanShopingCodeEvent extends RspKCoolEvent {

	private CommodityDetailsInfo info;

	public RsqScanShopingCodeEvent(){
		super(ReqKCoolEvent.REQ_SCANSHOPINGCODE_EVENT);
	}

	@Override
	public boolean parserResponse(String responseString) {
		XmlNode root=new XmlNode();
		isValid=root.loadXml(responseString);
		if(isValid){

			XmlNode retrun=root.selectSingleNode("RETRUNDATA");
			// The parse still reports success here with info left null, so callers must check
			// getCommodityDetailsInfo for null.
			if(retrun==null){
				return isValid;
			}

			info=new CommodityDetailsInfo();

			String GOODSNO = root.selectSingleNodeText("GOODSNO");
			info.setGOODSNO(GOODSNO);
			
			// A missing GOODSNAME node leaves the setter uncalled, so the field keeps its default.
			XmlNode goodsname=root.selectSingleNode("GOODSNAME");
			if(goodsname!=null){
			String GOODSNAME = goodsname.getCDATA();
			info.setGOODSNAME(GOODSNAME);
			}
			
			String FACTQTY = root.selectSingleNodeText("FACTQTY");
			info.setFACTQTY(FACTQTY);
			
			String OLDPRICE = root.selectSingleNodeText("OLDPRICE");
			info.setOLDPRICE(OLDPRICE);
			
			String SALEPRICE = root.selectSingleNodeText("SALEPRICE");
			info.setSALEPRICE(SALEPRICE);
			
			String NRECNUM = root.selectSingleNodeText("NRECNUM");
			info.setNRECNUM(NRECNUM);
			
			String NPREPAREINQTY = root.selectSingleNodeText("NPREPAREINQTY");
			info.setNPREPAREINQTY(NPREPAREINQTY);
			
			String NPREPAREOUTQTY = root.selectSingleNodeText("NPREPAREOUTQTY");
			info.setNPREPAREOUTQTY(NPREPAREOUTQTY);
			
			
			String DSTARTDATE = root.selectSingleNodeText("DSTARTDATE");
			info.setDSTARTDATE(DSTARTDATE);
			
			
			String RETURNCODE = root.selectSingleNodeText("RETURNCODE");
			info.setRETURNCODE(RETURNCODE);
			
			XmlNode returndesc=root.selectSingleNode("RETURNDESC");
			if(returndesc!=null){
				String RETURNDESC = returndesc.getCDATA();
				info.setRETURNDESC(RETURNDESC);
			}
			
			String BARCODE = root.selectSingleNodeText("BARCODE");
			info.setBARCODE(BARCODE);
			
			
			String LOGISTICS = root.selectSingleNodeText("LOGISTICS");
			info.setLOGISTICS(LOGISTICS);
			
		}
		return isValid;
	}

	/**
	 * This is null until a response containing RETRUNDATA has been parsed.
	 */
	public CommodityDetailsInfo getCommodityDetailsInfo() {
		return info;
	}

}
