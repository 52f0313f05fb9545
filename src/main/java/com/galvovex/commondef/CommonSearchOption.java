package com.galvovex.commondef;

/// <summary>
/// 查找选项
/// </summary>
public class CommonSearchOption {
	/// <summary>
	/// 查找条件
	/// </summary>
	public String pattern;
	/// <summary>
	/// 是否区分大小写
	/// </summary>
	public boolean caseSensitive;
	/// <summary>
	/// 是否忽略简繁体
	/// </summary>
	public boolean ignoreChsCht;
	/// <summary>
	/// 是否全字匹配
	/// </summary>
	public boolean wholeword;
	/// <summary>
	/// 所有符合项
	/// </summary>
	public boolean multimatch;
	/// <summary>
	/// 上下文字符串长度，默认为-1
	/// </summary>
	public int contextlen;
	
	/**
	 * With every flag false, a fresh option is case-insensitive, keeps simplified and traditional
	 * forms distinct, matches partial words and does not ask for all matches.
	 */
	public CommonSearchOption(){
		pattern = null;
		caseSensitive = false;
		ignoreChsCht = false;
		wholeword = false;
		multimatch = false;
		contextlen = -1;
	}
}
