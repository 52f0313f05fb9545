/*
 * Registers two fonts with a PdfInitializer for the PDF parser and can make them the defaults.
 * initialize does the work once per instance. It needs a context, and when the loader is not yet
 * initialized it initializes it from a directory that must exist. It then registers the ANSI and
 * GB fonts from ApabiKitManager's paths. isReady reports both the loader state and this instance's
 * flag, and registerFonts wraps initialize and then sets the defaults.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.content.Context;

import com.galvovex.apabikit.core.ApabiKitManager;
import com.galvovex.apabikit.domain.doc.CredentialsBase;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PdfFontRegister extends CredentialsBase {
    private PDFDocWrapper docWrapper = null;

    private PdfInitializer fontLoader = null;
    /**
     * Set only after both fonts have registered; isReady needs it alongside the loader state.
     */
    private boolean initialized = false;

    /**
     * 功能：构造函数
     */
    public PdfFontRegister() {
        fontLoader = new PdfInitializer();
    }

    /**
     * 功能：构造函数
     * @param document 渲染文档
     */
    public PdfFontRegister(PDFDocWrapper document) {
        docWrapper = document;

        fontLoader = new PdfInitializer();
        // The loader is bound to the document before any font work.
        fontLoader.setDocument(docWrapper);
    }

    /**
     * 功能：注册字体
     * @param context      上下文
     * @param appKey       目录路径
     * @param appID        证书key
     * @param securityCode  证书
     * @return           是否注册成功
     */
    public boolean initialize(Context context, String appKey, String appID, String securityCode) {
        super.setCredentials(appKey, appID, securityCode);

        // Once ready, later calls return true without checking the context or the arguments.
        if(!isReady()){
            if(context == null){
                return false;
            }

            if(fontLoader == null){
                fontLoader = new PdfInitializer();
            }

            if (!fontLoader.isInitialized()) {
                if(appKey == null){
                    return false;
                }
                // The first string must name an existing directory, since it is what initializes
                // the loader.
                if(!FileUtil.isDirectoryExist(appKey)){
                    return false;
                }

                if(!fontLoader.initialize(appKey, getAppKey(), getAppSecret())){
                    return false;
                }

            }

            // Fonts are registered ANSI first, then GB; a failure of the first skips the second
            // and leaves initialized false.
            if (!fontLoader.registerFont("DefaultAnsiFontName",
                    ApabiKitManager.getInstance().getDefaultAnsiFontPath())) {
                AppLog.error("PDFFontRegister", "ansi register failed");
                return false;
            }
            else if (!fontLoader.registerFont("DefaultGBFontName",
                    ApabiKitManager.getInstance().getDefaultGbFontPath())) {
                AppLog.error("PDFFontRegister", "gb register failed");
                return false;
            }

            initialized = true;

            return fontLoader.isInitialized();
        }
        return true;
    }

    /**
     * 功能：默认字体注册
     * @param context        activity上下文
     * @param needSetDefault 是否需要设置为默认字体
     * @return               是否注册成功
     */
    public boolean registerFonts(Context context, boolean needSetDefault) {
        if (!initialize(context, "", "","")) {
            return false;
        }
        if (!needSetDefault) {
            return true;
        }

        // Each registered name becomes a default with the code given here, 0 for ANSI and 134 for
        // GB; the first failure stops the rest.
        if (fontLoader == null ||
                !fontLoader.setDefaultFont("DefaultAnsiFontName", 0)
                || !fontLoader.setDefaultFont("DefaultGBFontName", 134)) {
            return false;
        }
        return true;
    }

    /**
     * 功能：判断字体是否注册成功
     * @return 是否注册成功
     */
    public boolean isReady() {
        // An initialized loader is not enough on its own; this instance must also have registered
        // its fonts.
        return fontLoader.isInitialized() && initialized;
    }
}
