// Stand-in for zbar's Image: a camera frame (Y800, grey bytes first) for ImageScanner.
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	byte[] data;

	/**
	 * The format is ignored and never stored, unlike zbar, whose Image keeps it as the frame's
	 * fourcc.
	 */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
