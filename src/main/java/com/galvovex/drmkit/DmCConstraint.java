/*
 * Holds the constraint values of one license permission as public fields, mostly strings plus
 * three int counters. The constructor makes every string null and every int zero. Each string
 * field has a New* setter that builds a fresh String from a char array. The setters are
 * independent of each other and replace any earlier value.
 */
package com.galvovex.drmkit;

/// <summary>
/// 约束类
/// </summary>
public class DmCConstraint {
	
	public String rangeType;
	public String range;
	public String countCycle;
	public String datetimeEnd;
	public String datetimeStart;
	public String interval;
	public String accumulated;
	public String printer;
	public String software;
	public String system;
	public String hardwareType;
	public String hardware;
	public String amountUnit;
	public String quantityUnit;
	public String quality;
	/**
	 * These three ints start at 0, so a value of zero cannot tell "not provided" apart from an
	 * actual zero. Unlike the strings, they have no setters and are written directly.
	 */
	public int amount;
	public int quantity;
	public int count;
	
	/**
	 * Starting the strings at null lets a reader see which constraint fields were never filled.
	 */
	public DmCConstraint() {
		rangeType = null;
		range = null;
		countCycle = null;
		datetimeEnd = null;
		datetimeStart = null;
		interval = null;
		accumulated = null;
		printer = null;
		software = null;
		system = null;
		hardwareType = null;
		hardware = null;
		amountUnit = null;
		quantityUnit = null;
		quality = null;
		amount = 0;
		quantity = 0;
		count = 0;
	}
	
	/**
	 * The String constructor copies the array, so later changes to it don't affect rangeType. A
	 * null array throws NullPointerException.
	 */
	public void NewRangeType(char[] OcharArray){
		rangeType = new String(OcharArray);
	}
	public void NewRange(char[] OcharArray){
		range = new String(OcharArray);
	}
	public void NewCountCycle(char[] OcharArray){
		countCycle = new String(OcharArray);
	}
	public void NewDatetimeEnd(char[] OcharArray){
		datetimeEnd = new String(OcharArray);
	}
	public void NewDatetimeStart(char[] OcharArray){
		datetimeStart = new String(OcharArray);
	}
	public void NewInterval(char[] OcharArray){
		interval = new String(OcharArray);
	}
	/**
	 * The text is stored exactly as given; nothing here parses or validates it.
	 */
	public void NewAccumulated(char[] OcharArray){
		accumulated = new String(OcharArray);
	}
	public void NewPrinter(char[] OcharArray){
		printer = new String(OcharArray);
	}
	public void NewSoftware(char[] OcharArray){
		software = new String(OcharArray);
	}
	public void NewSystem(char[] OcharArray){
		system = new String(OcharArray);
	}
	public void NewHardwareType(char[] OcharArray){
		hardwareType = new String(OcharArray);
	}
	public void NewHardware(char[] OcharArray){
		hardware = new String(OcharArray);
	}
	public void NewAmountUnit(char[] OcharArray){
		amountUnit = new String(OcharArray);
	}
	public void NewQuantityUnit(char[] OcharArray){
		quantityUnit = new String(OcharArray);
	}
	/**
	 * Like every setter here, it replaces quality with a new string whose length equals the
	 * array's length.
	 */
	public void NewQuality(char[] OcharArray){
		quality = new String(OcharArray);
	}
}
