/*
 * A plain holder of public fields, mostly strings plus lists of TranInfo and BookStartInfo
 * records, with no behavior of its own; callers read and write the fields directly.
 */
package com.welmerex.ebookdrift;

import java.util.List;

public class DriftPassInfo {
	public String TRANSACTIONS;
	public String COMID;
	public String PHONE;
	public String RECSIZE;
	public String RECEIVEBOOK;
	public String SENDBOOK;
	public String LOOKBOOK;
	/**
	 * 历史记录：用户交换记录信息的集合
	 */
	public List<TranInfo> TRANLIST;
	public String CHANCESIZE;
	public String USERID;
	public List<BookStartInfo> STARTLIST;
	public String LIKETYPE;
	public String LIKETYPENAME;
	public String TRANSACTIONSNAME;
}
