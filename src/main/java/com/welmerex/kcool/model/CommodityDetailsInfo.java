/*
 * Holds one goods detail record in fourteen private String fields, each reached only through its
 * getter and setter pair. Quantities, prices and dates are all kept as text, so any arithmetic or
 * date comparison must parse them first. Every field is null until its setter runs.
 */
package com.welmerex.kcool.model;

public class CommodityDetailsInfo {
	private String BARCODE;

	private String DENDDATE;

	private String DSTARTDATE;

	/**
	 * Quantities such as FACTQTY are text, so a value like "12" must be parsed with
	 * Integer.parseInt before any calculation, and a null or blank value makes that parse throw.
	 */
	private String FACTQTY;

	private String GOODSNAME;

	private String GOODSNO;

	private String LOGISTICS;

	private String NPREPAREINQTY;

	private String NPREPAREOUTQTY;

	private String NRECNUM;

	/**
	 * Prices are text as well, so comparing OLDPRICE "19.90" with SALEPRICE "15.00" needs a
	 * numeric parse, because comparing the strings orders them character by character.
	 */
	private String OLDPRICE;

	private String RETURNCODE;

	private String RETURNDESC;

	private String SALEPRICE;

	public String getGOODSNO() {
		return GOODSNO;
	}

	/**
	 * The parameter names differ from the field name by letter case, so the plain assignment
	 * writes the field without needing "this.".
	 */
	public void setGOODSNO(String gOODSNO) {
		GOODSNO = gOODSNO;
	}

	public String getGOODSNAME() {
		return GOODSNAME;
	}

	public void setGOODSNAME(String gOODSNAME) {
		GOODSNAME = gOODSNAME;
	}

	public String getFACTQTY() {
		return FACTQTY;
	}

	public void setFACTQTY(String fACTQTY) {
		FACTQTY = fACTQTY;
	}

	public String getOLDPRICE() {
		return OLDPRICE;
	}

	public void setOLDPRICE(String oLDPRICE) {
		OLDPRICE = oLDPRICE;
	}

	public String getSALEPRICE() {
		return SALEPRICE;
	}

	public void setSALEPRICE(String sALEPRICE) {
		SALEPRICE = sALEPRICE;
	}

	public String getNRECNUM() {
		return NRECNUM;
	}

	public void setNRECNUM(String nRECNUM) {
		NRECNUM = nRECNUM;
	}

	public String getNPREPAREINQTY() {
		return NPREPAREINQTY;
	}

	public void setNPREPAREINQTY(String nPREPAREINQTY) {
		NPREPAREINQTY = nPREPAREINQTY;
	}

	public String getNPREPAREOUTQTY() {
		return NPREPAREOUTQTY;
	}

	public void setNPREPAREOUTQTY(String nPREPAREOUTQTY) {
		NPREPAREOUTQTY = nPREPAREOUTQTY;
	}

	/**
	 * Start and end dates are stored exactly as received, and no format is checked here.
	 */
	public String getDSTARTDATE() {
		return DSTARTDATE;
	}

	public void setDSTARTDATE(String dSTARTDATE) {
		DSTARTDATE = dSTARTDATE;
	}

	public String getDENDDATE() {
		return DENDDATE;
	}

	public void setDENDDATE(String dENDDATE) {
		DENDDATE = dENDDATE;
	}

	public String getRETURNCODE() {
		return RETURNCODE;
	}

	public void setRETURNCODE(String rETURNCODE) {
		RETURNCODE = rETURNCODE;
	}

	public String getRETURNDESC() {
		return RETURNDESC;
	}

	public void setRETURNDESC(String rETURNDESC) {
		RETURNDESC = rETURNDESC;
	}

	public String getBARCODE() {
		return BARCODE;
	}

	public void setBARCODE(String bARCODE) {
		BARCODE = bARCODE;
	}

	public String getLOGISTICS() {
		return LOGISTICS;
	}

	public void setLOGISTICS(String lOGISTICS) {
		LOGISTICS = lOGISTICS;
	}

}
