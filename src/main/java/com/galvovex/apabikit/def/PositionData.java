/*
 * Plain serializable record of a location: an index plus optional paragraph and element indices or
 * a tag. Only the tag constructor sets indexIsFixedIndex, marking index as a fixed index.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

public class PositionData implements Serializable
{
	private static final long serialVersionUID = 2435118559056732977L;
	public int elemIndex;
	public int index;
	public boolean indexIsFixedIndex;
	public int paraIndex;
	public String tag;

	public PositionData()
	{
	}

	public PositionData(int index)
	{
		this.index = index;
	}

	public PositionData(int index, int paraIndex, int elemIndex)
	{
		this.index = index;
		this.paraIndex = paraIndex;
		this.elemIndex = elemIndex;
	}

	public PositionData(int index, String tag)
	{
		this.index = index;
		this.tag = tag;
		this.indexIsFixedIndex = true;
	}
}
