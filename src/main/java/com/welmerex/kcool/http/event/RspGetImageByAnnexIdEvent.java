/*
 * Same flow as the affix image reply, but reads an ANNEX node. The base64 image comes from that
 * node's ANNEXCONTENT text, which is decoded and written to the external-storage cache path plus
 * ".icache". The success flag and total page count are kept for the caller. The getters only
 * reflect a response after parserResponse has run.
 */
package com.welmerex.kcool.http.event;

import android.util.Base64;

import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheFileUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspGetImageByAnnexIdEvent extends RspKCoolEvent
{
    private String FILE_SUFFIX = ".icache";
    /**
     * Boxed. It remains null when parsing fails or no ANNEX node exists.
     */
    private Boolean mIsSuccess;

    private String mFilePath;
    private int mTotalPage;

    public RspGetImageByAnnexIdEvent(String filePath){
        super(ReqKCoolEvent.REQ_GET_IMAGEBYANNEXID_EVENT);
        mFilePath = filePath;
    }

    public boolean parserResponse(String msgXml)
    {
        XmlNode doc = new XmlNode();
        isValid = doc.loadXml(msgXml);
        if (isValid)
        {
            XmlNode related_Affix = doc.selectSingleNode("ANNEX");
            if (related_Affix != null)
            {
                mIsSuccess = "true".equalsIgnoreCase(related_Affix.selectSingleNodeText("SUCCESS"));
                // A non-numeric TOTALPAGE makes Integer.valueOf throw NumberFormatException here.
                mTotalPage = Integer.valueOf(related_Affix.selectSingleNodeText("TOTALPAGE"));
                // The content is read as plain node text, with no check for a literal "null"
                // value.
                String affixContent = related_Affix.selectSingleNodeText("ANNEXCONTENT");

                CacheFileUtil cacheFileUtil = new CacheFileUtil();
                cacheFileUtil.checkCacheSize();
                // isValid becomes the result of writing the decoded bytes; a missing ANNEX node
                // leaves it at the load result.
                isValid = ActivityUtil.byteArrayaToFile(
                        Base64.decode(affixContent, Base64.DEFAULT),
                        Global.External_Storage_Directory_FilePath
                                + mFilePath
                                + FILE_SUFFIX);
            }
        }
        else
        {
            Logger.debugMessage("RspGetImageByAffixIdEvent.parserResponse(): load XML error == " + msgXml);
        }
        return isValid;
    }

    public Boolean isSuccess()
    {
        return mIsSuccess;
    }

    public int getmTotalPage() {
        return mTotalPage;
    }

    public String getAbsolutePath(){
        // The absolute path is the storage root plus the relative path that getFilePath returns.
        return Global.External_Storage_Directory_FilePath+mFilePath+FILE_SUFFIX;
    }

    public String getFilePath(){
        return (mFilePath+FILE_SUFFIX);
    }

    public  String getEventUrl(){
        return (new ReqGetImageByAnnexIdEvent(mFilePath)).getEventUrl();
    }
}
