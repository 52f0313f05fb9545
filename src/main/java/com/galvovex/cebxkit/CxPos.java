package com.galvovex.cebxkit;

import java.io.Serializable;

/**
 * Holds a double x/y point; toString truncates both to int, so 3.9 prints as 3 and -0.5 prints as
 * 0.
 */
public class CxPos implements Serializable {
	public double xpos;
	public double ypos;
	private static final long serialVersionUID = 3024346094269498366L;
	
	@Override
	public String toString()
	{
		return String.format("x %d, y %d", (int)xpos, (int)ypos);
	}
}
