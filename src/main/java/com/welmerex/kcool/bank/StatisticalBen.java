/*
 * Holds one statistics series: its item name, maximum sum and list of entries.
 */
package com.welmerex.kcool.bank;

import java.util.List;

/**
 * 类功能说明:存放统计信息
 */
public class StatisticalBen {

	public String ITEMNAME;
	public float MAXSUM;
	public List<StatisticalItem> list;

}
