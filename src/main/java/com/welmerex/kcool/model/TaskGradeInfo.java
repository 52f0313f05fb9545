/*
 * Plain public-field holder for one task grade record.
 */
package com.welmerex.kcool.model;

/**
 * 任务评分记录
 */
public class TaskGradeInfo {
	public String NAME;
	public String DATE;
	//分数
	public String GRADE;
	//缺失项
	public String QSX;
}
