/*
 * Holds DRM fields as strings, plus a rights object that the constructor creates so it is never
 * null at start. Each string stays null until its private New* setter builds it from a char array.
 */
package com.galvovex.cebxkit;

public class XekDRMInfo {
	public String encryptMethod;
	public String rightsIssuerURL;
	public String manufacturerID;
	public String contentID;
	public String trackingInfo;
	public DKFileInfo rightsObject;

	private void NewContentID(char c[]) {
		contentID = new String(c);
	}

	private void NewEncryptMethod(char c[]) {
		encryptMethod = new String(c);
	}

	private void NewManufacturerID(char c[]) {
		manufacturerID = new String(c);
	}

	private void NewRightsIssuerURL(char c[]) {
		rightsIssuerURL = new String(c);
	}

	private void NewTrackingInfo(char c[]) {
		trackingInfo = new String(c);
	}

	public XekDRMInfo() {
		encryptMethod = null;
		rightsIssuerURL = null;
		manufacturerID = null;
		contentID = null;
		trackingInfo = null;
		rightsObject = new DKFileInfo();
	}
}
