/*
 * Decodes a Base64 file payload from the ns:return element and writes it to a local cache file
 * named by the constructor's path plus ".icache". The two-argument constructor's flag selects the
 * map-image directory instead of the general file directory. After parsing, on success or failure,
 * the HttpConfig entry keyed by getEventRul() is removed.
 */
package com.welmerex.kcool.http.event;

import android.util.Base64;
import android.util.Log;

import com.welmerex.kcool.http.HttpConfig;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheFileUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspGetFileBase64Event extends RspKCoolEvent
{
    /**
     * Relative path used both for the cache file name and for the HTTP key; for "a/b" the file is
     * "a/b.icache" and the key is "getFileString=true?a/b".
     */
    private String mFilePath;
    private boolean isMapImage;

    public RspGetFileBase64Event(String file)
    {
        super(ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT);
        mFilePath = file;
    }

    public RspGetFileBase64Event(String file, boolean isMapImage)
    {
        super(ReqKCoolEvent.REQ_GET_FILEBASE64_EVENT);
        mFilePath = file;
        this.isMapImage = isMapImage;
    }

    public boolean parserResponse(String rspString)
    {
        XmlNode xmlTree = new XmlNode();
        isValid = xmlTree.loadXml(rspString);
        if (isValid)
        {
            try
            {
                String fileBaseStr = xmlTree.selectSingleNodeText("ns:return");
                // When ns:return is absent nothing is written, yet isValid stays true from the
                // load.
                if (fileBaseStr != null)
                {
                    CacheFileUtil mCacheFileUtil = new CacheFileUtil();
                    // Runs before every write, so the cache size check happens before this file is
                    // added.
                    mCacheFileUtil.checkCacheSize();
                    if (isMapImage)
                    {
                        isValid = ActivityUtil.byteArrayaToFile(
                                Base64.decode(fileBaseStr, Base64.DEFAULT),
                                Global.External_Storage_Directory_KnoMapFilePath + mFilePath
                                        + ".icache");
                    }
                    else
                    {
                        isValid = ActivityUtil.byteArrayaToFile(
                                Base64.decode(fileBaseStr, Base64.DEFAULT),
                                Global.External_Storage_Directory_FilePath + mFilePath
                                        + ".icache");
                    }
                    Log.i("\u4fdd\u5b58\u6587\u4ef6",
                            Global.External_Storage_Directory_FilePath + mFilePath
                                    + ".icache" + "," + isValid);
                }
            }
            catch (Exception e)
            {
                // Any exception from decoding or writing, such as malformed Base64, makes the
                // result false.
                Logger.debugMessage("RspGetFileBase64Event.parserResponse(): " + e.getMessage());
                isValid = false;
            }
        }
        // Sits outside the if block, so the entry is removed whether loading, decoding or writing
        // failed.
        HttpConfig.removeHttp(getEventRul());
        return isValid;
    }

    public String getAbsolutePath()
    {
        // Always built from the general file directory, whichever directory isMapImage chose for
        // the write.
        return Global.External_Storage_Directory_FilePath + mFilePath + ".icache";
    }
    public String getFilePath()
    {
        return mFilePath + ".icache";
    }

    public String getEventRul() {
        String eventUrl = null;
        eventUrl = "getFileString=true?" + mFilePath;
        return eventUrl;
    }
}
