// Stand-in for xUtils' BitmapLoadFrom: where BitmapUtils found a picture.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
