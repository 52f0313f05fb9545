/*
 * Parses a knowledge-detail XML reply into one KnoInfo and a list of KnoType sections. Each
 * section can hold its own Affix attachments. The return code and description are read first,
 * straight from the document. KNOINFO's KNO child then fills mKnoInfo and the comment count, and
 * each KNOLIST child under KNOINFO becomes a KnoType with an optional attachment list. Fields
 * whose nodes are missing stay null, and a load failure leaves every result untouched without
 * logging.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.Affix;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.model.KnoType;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetKnoDetailEvent extends RspKCoolEvent
{
    private String returnCode;
    private String returnDesc;
    /**
     * Null unless a KNO node was found. A new object replaces the old one on each successful
     * parse.
     */
    public KnoInfo mKnoInfo;
    /**
     * Null unless KNOINFO has at least one KNOLIST child.
     */
    public ArrayList<KnoType> mKnoTypeList;
    public  String msg;
    /**
     * Raw COMMENTCOUNT text, stored through setCommentcounts only when a KNO node exists.
     */
    private String commentcounts;

    public RspGetKnoDetailEvent()
    {
        super(ReqKCoolEvent.REQ_GET_KNODETAIL_EVENT);
    }

    public String getReturnCode()
    {
        return returnCode;
    }

    public String getReturnDesc()
    {
        return returnDesc;
    }

    @Override
    public boolean parserResponse(String msgXml)
    {
        msg = msgXml;
        XmlNode doc = new XmlNode();
        isValid = doc.loadXml(msgXml);
        if (isValid)
        {
            // These tags are read whether or not KNOINFO exists, so a reply with only a return
            // code still fills them.
            this.returnCode = doc.selectSingleNodeText("RETURECODE");
            this.returnDesc = doc.selectSingleNodeText("RETUREDESC");
            XmlNode xmlKnoInfo = doc.selectSingleNode("KNOINFO");
            if(xmlKnoInfo != null){
                XmlNode kno = xmlKnoInfo.selectSingleNode("KNO");
                if(kno != null){
                    mKnoInfo = new KnoInfo();
                    this.setCommentcounts(kno.selectSingleNodeText("COMMENTCOUNT"));
                    mKnoInfo.mKnoId = kno.selectSingleNodeText("KNOID");
                    XmlNode xmlTitle = kno.selectSingleNode("KNONAME");
                    // The title is only taken when the CDATA exists and its trimmed text isn't the
                    // literal "null".
                    if ((xmlTitle != null) && (xmlTitle.getCDATA() != null)
                            && !xmlTitle.getCDATA().trim().equals("null"))
                    {
                        mKnoInfo.mKnoTitle = xmlTitle.getCDATA();
                    }
                    XmlNode temtxn = kno.selectSingleNode("KNOCREATERS");

                    if (temtxn != null) {
                        // Creators are taken as raw CDATA, with no "null" text filter.
                        mKnoInfo.mKnoCreaters = temtxn.getCDATA();
                    }
                    mKnoInfo.mCreatedate =kno.selectSingleNodeText("CREATEDATE");
                    mKnoInfo.mKnoDocscore =kno.selectSingleNodeText("KNODOCSCORE");
                    mKnoInfo.mPublisher =kno.selectSingleNodeText("PUBLISHER");
                    mKnoInfo.mPublishErpdate =kno.selectSingleNodeText("PUBLISHERPDATE");
                    mKnoInfo.mknoImgPath =kno.selectSingleNodeText("KNOIMG");
                    mKnoInfo.mFromtype =kno.selectSingleNodeText("FROMTYPE");
                    mKnoInfo.mIssecurity =kno.selectSingleNodeText("ISSECURITY");
                }

                // Only direct KNOLIST children of KNOINFO are read. Several KNOLIST siblings each
                // become one KnoType, in document order.
                XmlNodeList xmlKnoList = xmlKnoInfo.selectChildNodes("KNOLIST");
                if((xmlKnoList != null) && xmlKnoList.count() > 0){
                    mKnoTypeList = new ArrayList<KnoType>();
                    for(int i=0; i<xmlKnoList.count(); i++){
                        KnoType knoType = new KnoType();
                        // Reset for each section, so a section without attachments gets null
                        // rather than the previous section's list.
                        ArrayList<Affix> AffixList = null;
                        XmlNode knolist = xmlKnoList.get(i);
                        knoType.mType = knolist.selectSingleNodeText("TYPE");
                        knoType.mTypaName = knolist.selectSingleNodeText("TYPENAME");
                        XmlNode xmlSummar = knolist.selectSingleNode("KNOSUMMAR");
                        if (xmlSummar != null)
                        {
                            knoType.mKnoSummar = xmlSummar.getCDATA();
                        }
                        XmlNode AffixListNode =  knolist.selectSingleNode("AFFIXLIST");
                        if(AffixListNode != null){
                            XmlNodeList  AffixListChild= AffixListNode .selectChildNodes("AFFIX");
                            if((AffixListChild != null) && AffixListChild.count() > 0){
                                AffixList = new ArrayList<Affix>(AffixListChild.count());
                                for(int j =0;j < AffixListChild.count();j++){
                                    Affix  affixBean = new Affix();
                                    XmlNode AffixListNodeChild =  AffixListChild.get(j);
                                    affixBean.mType = AffixListNodeChild.selectSingleNodeText("TYPE");
                                    // The literal "null" check here compares untrimmed CDATA, so "
                                    // null " would still be stored.
                                    if(AffixListNodeChild.selectSingleNode("KNOCONTENT") != null
                                            && AffixListNodeChild.selectSingleNode("KNOCONTENT").getCDATA() != null
                                            &&!AffixListNodeChild.selectSingleNode("KNOCONTENT").getCDATA().equals("null")){
                                        affixBean.mKnoContent = AffixListNodeChild.selectSingleNode("KNOCONTENT").getCDATA();
                                    }
                                    // Id, path and extension are only assigned when their node
                                    // exists; otherwise the Affix keeps its default values.
                                    if(AffixListNodeChild.selectSingleNode("AFFIXID") != null){
                                        affixBean.mAffixId = AffixListNodeChild.selectSingleNodeText("AFFIXID");
                                    }
                                    XmlNode temT =  AffixListNodeChild.selectSingleNode("AFFIXNAME");
                                    if ((temT != null) && (temT.getCDATA() != null)
                                            && !temT.getCDATA().trim().equals("null"))
                                    {
                                        affixBean.mAffixName = temT.getCDATA();
                                    }
                                    if(AffixListNodeChild.selectSingleNode("AFFIXPATH") != null){
                                        affixBean.mFileUrl = AffixListNodeChild.selectSingleNodeText("AFFIXPATH");
                                    }
                                    if(AffixListNodeChild.selectSingleNode("AFFIXEXT") != null){
                                        affixBean.mAffixExt = AffixListNodeChild.selectSingleNodeText("AFFIXEXT");
                                    }
                                    AffixList.add(affixBean);
                                }
                            }
                        }
                        // Null when AFFIXLIST is missing or has no AFFIX children; otherwise holds
                        // one Affix per child.
                        knoType.mAffixList = AffixList;
                        mKnoTypeList.add(knoType);
                    }
                }
            }
        }
        return isValid;
    }

    public KnoInfo getmKnoInfo() {
        return mKnoInfo;
    }

    public ArrayList<KnoType> getmKnoTypeList() {
        return mKnoTypeList;
    }

    public String getCommentcounts() {
        return commentcounts;
    }

    public void setCommentcounts(String commentcounts) {
        this.commentcounts = commentcounts;
    }
}
