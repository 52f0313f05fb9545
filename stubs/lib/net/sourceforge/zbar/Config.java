// Stand-in for zbar's Config: the configuration names ImageScanner.setConfig takes.
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
