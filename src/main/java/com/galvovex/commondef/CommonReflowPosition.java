package com.galvovex.commondef;

/// <summary>
/// 流式文档位置信息
/// </summary>
public class CommonReflowPosition {
	/// <summary>
	/// 段落id
	/// </summary>
	public int paraIndex;
	/// <summary>
	/// Elem id 或 Word 索引
	/// </summary>
	public int elemIndex;
	
	/**
	 * Both indexes are stored unchecked; negative or out-of-range values are kept as given.
	 */
	public CommonReflowPosition(int m_paraIndex, int m_elemIndex){
		paraIndex = m_paraIndex;
		elemIndex = m_elemIndex;
	}
}
