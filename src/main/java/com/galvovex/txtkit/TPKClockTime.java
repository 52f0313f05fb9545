package com.galvovex.txtkit;

public class TPKClockTime {
	
	/**
     * 表示时间
     */
	public double value = 0.;
	
	/**
     * 指示时间是否是 不确定的
     */
	public boolean isIndefinite = false;
	
	/**
     * 构造函数
     */
	public TPKClockTime(){
		super();
		this.value = 0.;
		this.isIndefinite = false;
	}
	
	/**
     * 构造函数
     * 
     * @param param
     */
	private TPKClockTime(double param){
		super();
		this.value = param;
		this.isIndefinite = false;		
	}
	
	/**
     * 构造函数
     * 
     * @param param
     */
	private TPKClockTime(boolean param){
		super();
		this.value = 0.;
		this.isIndefinite = param;
	}
	
	/**
     * 返回 一个以参数recent毫秒为单位表示时间的 TPKClockTime 对象。
     * 
     * @param recent
     *            毫秒
     * 
     */
	public static TPKClockTime FromMilliseconds(double recent){
		return new TPKClockTime(recent);
	}
	
	/**
     * 返回 一个以毫秒为单位表示时间的 TPKClockTime 对象。
     * 
     * @param seconds
     *            秒
     * 
     */
	public static TPKClockTime FromSeconds(double seconds){
		// Stored in milliseconds, so FromSeconds(1.5) gives value 1500.
		return new TPKClockTime(seconds * 1000);
	}
	
	/**
     * 返回一个值被设置为Indeinite的TPKClockTime 对象。
     * 
     */
	public static TPKClockTime Indefinite(){
		// value stays 0, so only the isIndefinite flag tells this apart from a default time.
		return new TPKClockTime(true);
	}
	
	 /**
     * 检查方法测试参数浮点数是否在一个极小范围内0左右。(-0.0001,0.0001)
     * 
     * @param param
     *            要检查的数字(浮点数)
     *
     * @return 如果在该范围内返回的是 true;否则返回false。
     * 
     */
	private boolean isZeroF(double param) {
		// The bound is the float literal 1e-4f widened to double, so it is only close to 0.0001.
		return param < 1e-4f && param > -1e-4f;
	}
	
	/**
     * 获取一个表明value是否为默认值的布尔值，value默认值未被修改并且isIndeinite为false，
     * 返回true，否则返回false，一般都是用处clock对象判断是否可用。可用很是显然，被修改就说明可用
     * 
     */
	public boolean IsDefault(){
		// An indefinite time is never default, even with value 0. A value of 0.00005 counts as
		// default.
		return isZeroF(this.value) && this.isIndefinite == false;
	}
	
	/**
     * 指示该参数当前值是否被设置为 Indefinite。
     * 
     */
	public boolean IsIndefinite(){
		return this.isIndefinite;
	}
	
	/**
     * 获取该时间对应的毫秒
     * 
     */
	public double Milliseconds(){
		return this.value;
	}
	
	/**
     * 获取该时间对应的秒
     * 
     */
	public double Seconds(){
		// Converts milliseconds to seconds, so value 2500 gives 2.5.
		return this.value * 0.001;
	}
	
}
