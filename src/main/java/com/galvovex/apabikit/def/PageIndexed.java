/*
 * Exposes the page number an object belongs to.
 */
package com.galvovex.apabikit.def;

public interface PageIndexed
{
	int getPageNo();
}
