/*
 * Parses an XML reply carrying one base64-encoded attachment image, decodes it and writes it to a
 * cache file under the external storage directory. It also records the reply's success flag and
 * page count. The path given to the constructor names the cache file once ".icache" is appended,
 * and the same path is used to rebuild the request URL through the matching request event.
 * isSuccess and getmTotalPage only hold parsed values after parserResponse has run.
 */
package com.welmerex.kcool.http.event;

import android.util.Base64;

import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.CacheFileUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspGetImageByAffixIdEvent extends RspKCoolEvent
{
    /**
     * Suffix shared by the written file, getAbsolutePath and getFilePath, so all three always name
     * the same file.
     */
    private String FILE_SUFFIX = ".icache";
    /**
     * Boxed. It stays null until an AFFIX node is parsed, so unboxing isSuccess() before then
     * throws.
     */
    private Boolean mIsSuccess;

    private String mFilePath;
    private int mTotalPage;

    public RspGetImageByAffixIdEvent(String filePath){
        super(ReqKCoolEvent.REQ_GET_IMAGEBYAFFIXID_EVENT);
        mFilePath = filePath;
    }

    public boolean parserResponse(String msgXml)
    {
        XmlNode doc = new XmlNode();
        isValid = doc.loadXml(msgXml);
        if (isValid)
        {
            XmlNode related_Affix = doc.selectSingleNode("AFFIX");
            if (related_Affix != null)
            {
                mIsSuccess = "true".equalsIgnoreCase(related_Affix.selectSingleNodeText("SUCCESS"));
                // A non-numeric TOTALPAGE text makes Integer.valueOf throw NumberFormatException
                // out of this method.
                mTotalPage = Integer.valueOf(related_Affix.selectSingleNodeText("TOTALPAGE"));
                String affixContent = null;
                XmlNode xmlcontent = doc.selectSingleNode("AFFIXCONTENT");
                // CDATA whose trimmed text is the literal "null" counts as absent, the same as a
                // missing node.
                if((xmlcontent != null) && (xmlcontent.getCDATA() != null)
                        && !xmlcontent.getCDATA().trim().equals("null"))
                {
                    affixContent = xmlcontent.getCDATA();
                }
                CacheFileUtil cacheFileUtil = new CacheFileUtil();
                cacheFileUtil.checkCacheSize();
                // The short-circuit skips decoding when there is no content, which leaves isValid
                // false. Otherwise isValid is the write result, whatever SUCCESS said.
                isValid = affixContent != null && ActivityUtil.byteArrayaToFile(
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
        return Global.External_Storage_Directory_FilePath+mFilePath+FILE_SUFFIX;
    }

    public String getFilePath(){
        return (mFilePath+FILE_SUFFIX);
    }

    /**
     * Builds a throwaway request with the same path just to reuse its URL.
     */
    public  String getEventUrl(){
        return (new ReqGetImageByAffixIdEvent(mFilePath)).getEventUrl();
    }
}
