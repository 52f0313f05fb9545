/*
 * Holds table data: left-column names, rows of cell text keyed by string, and a title list.
 */
package com.welmerex.kcool.bank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类功能说明:表格数据
 */
public class TableBen {

	public List<String> NAMELIST;
	public HashMap<String, ArrayList<String>> CONTENTLIST;
	public ArrayList<String> TITLELIST;
}
