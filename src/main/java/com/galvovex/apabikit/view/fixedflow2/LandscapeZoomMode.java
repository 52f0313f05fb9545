/*
 * Gives the landscape zoom type through the PageFlipListener methods. While fixedZoom is set the
 * index is 2; otherwise it is read from the common settings each time. setAnimated turns fixedZoom
 * on or off.
 */
package com.galvovex.apabikit.view.fixedflow2;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.PageFlipListener;

/**
 * 横屏模式下的缩放类型
 * 未固定时按照用户在设置中的选择
 */
class LandscapeZoomMode implements PageFlipListener {
    final PdfReaderView owner;
    boolean fixedZoom;

    LandscapeZoomMode(PdfReaderView owner) {
        this.owner = owner;
        fixedZoom = false;
    }

    @Override
    public int getCurrentIndex() {
        if (fixedZoom) {
            return 2;
        }

        return SettingsInfo.getInstance().getCommonSettings()
                .getZoomTypeForLandscapeView();
    }

    @Override
    public void setAnimated(boolean animated) {
        fixedZoom = animated;
    }
}
