package com.galvovex.drmkit;

/// <summary>
///  下载协议
/// </summary>
public class DmCAgreement {
	/**
	 * No constructor sets cParty, so it starts null.
	 */
	public DmCParty cParty;
}
