/*
 * Serializable float point used for note positions, with a static helper that hands text parsing
 * to Converter.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

public class Position extends FloatPoint implements Serializable
{
	private static final long serialVersionUID = 2759347303335698885L;

	public Position()
	{
	}

	public Position(float x, float y)
	{
		super(x, y);
	}

	public static Position convert2Position(String text)
	{
		return Converter.stringToPosition(text);
	}
}
