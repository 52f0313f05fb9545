/*
 * Listener for catalog loading: start, progress percentage, each result, and end.
 */
package com.galvovex.apabikit.def;

public interface CatalogCallback {
	public void onUpdate(float percent);
	public void onCatalogResult(CatalogData data);
	public void onCatalogStart();
	public void onCatalogEnd();
}
