/*
 * Holds one form's title, its ids and its time entries, each entry with its own PWID and start and
 * end text.
 */
package com.welmerex.kcool.xiezuobiaodan;

import java.util.List;

public class FormBean {
	public String title;
	public String PWID;
	public String COPYID;
	public List<Time> times;
	
	public static class Time{
		 public String PWID;
		 public String time;
		 public String endTime;

		
	}
	

}
