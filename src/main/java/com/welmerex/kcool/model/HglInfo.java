/*
 * Plain holder for one pass-rate record, with every value kept as a String: department name, date,
 * rate, pass count and total, each with a getter and setter.
 */
package com.welmerex.kcool.model;

/**
 * 合格率记录
 */
public class HglInfo {
	//部门
	private String NAME;
	private String DATE;
	//合格率
	private String HGL;
	//合格数、总数
	private String PASS;
	private String TOTAL;

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String DATE) {
		this.DATE = DATE;
	}

	public String getHGL() {
		return HGL;
	}

	public void setHGL(String HGL) {
		this.HGL = HGL;
	}

	public String getPASS() {
		return PASS;
	}

	public void setPASS(String PASS) {
		this.PASS = PASS;
	}

	public String getTOTAL() {
		return TOTAL;
	}

	public void setTOTAL(String TOTAL) {
		this.TOTAL = TOTAL;
	}
}
