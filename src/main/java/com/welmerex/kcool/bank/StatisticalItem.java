/*
 * Holds one statistics entry: a name and its float value.
 */
package com.welmerex.kcool.bank;

/**
 * 类功能说明:统计信息列表项
 */
public class StatisticalItem {

	public String NAME;
	public float value;

}
