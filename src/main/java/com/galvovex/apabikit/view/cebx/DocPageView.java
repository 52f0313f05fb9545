/*
 * Page view base that holds the CEBX document wrapper for subclasses; until a subclass overrides
 * them, moveByDirection reports no move and getReadingManager returns no manager.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;

import com.galvovex.apabikit.reading.AbstractReadingDataManager;
import com.galvovex.apabikit.view.BasePageView;
import com.galvovex.cebxkit.CEBXDocWrapper;

public abstract class DocPageView extends BasePageView
{
	protected CEBXDocWrapper docWrapper = null;
	
	public DocPageView(final Context ctx, CEBXDocWrapper doc, final long timeStamp, final int width, final int height)
	{
		super(ctx, timeStamp,	width, height);
		this.docWrapper = doc;
	}
	public boolean moveByDirection(int direction, boolean backward)
	{
		return false;
	}

	
	public AbstractReadingDataManager getReadingManager()
	{
		return null;
	}
}
