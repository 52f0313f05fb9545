/*
 * Reports 2 as the current index while the landscape flag set by setAnimated is on, and otherwise
 * the landscape-view zoom type from the common settings.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.PageFlipListener;

class ZoomPolicy implements PageFlipListener
{
	final CebxHandler owner;
	boolean landscape;
	
	ZoomPolicy(CebxHandler handler)
	{
		owner = handler;
		landscape = false;
	}

	@Override
	public int getCurrentIndex()
	{
		return landscape ? 2 : SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView();
	}

	@Override
	public void setAnimated(boolean landscape)
	{
		this.landscape = landscape;
	}
}
