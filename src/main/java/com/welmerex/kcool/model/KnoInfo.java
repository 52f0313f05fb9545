/*
 * Holds one knowledge document as public String fields: title, id, authors, score, dates, image
 * and attachment paths, and related book and meta ids. Every field is null until the code that
 * fills the object assigns it.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;

public class KnoInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -243270699595953631L;

	/**
	 * The read total is kept as text, so any counting or sorting must parse it first.
	 */
	public String bookreadtotal;

	public String mFromtype;

	public String mIssecurity;

	public String mPublishErpdate;

	public String mLastUpdateDate;

	public String mCreatedate;

	// 知识标题
	public String mKnoTitle;

	public String mPublisher;

	public String IMGPATH;

	public String URL;

	// 知识id
	public String mKnoId;

	// 知识作者
	public String mKnoCreaters;

	// 知识评分
	public String mKnoDocscore;

	// 附带图片url
	public String mAffixImgUrl;

	public String mAffixext;

	public String mknoImgPath;

	public String KNOTYPE;

	// 学建类型
	public String subject;

	// 逐灵id
	public String eBookId;

	// 逐灵附件id
	public String ebookAffixid;

	public String METAID;

	public String affixUrl;

	public String selfControl;

	@Override
	public String toString() {
		// Prints only the id, title, attachment image and extension, authors, dates, score and
		// publisher.
		return "KnoInfo [mKnoId=" + mKnoId + ", mKnoTitle=" + mKnoTitle
				+ ", mAffixImgUrl=" + mAffixImgUrl + ", mAffixext=" + mAffixext
				+ ", mKnoCreaters=" + mKnoCreaters + ", mCreatedate="
				+ mCreatedate + ", mKnoDocscore=" + mKnoDocscore
				+ ", mPublisher=" + mPublisher + ", mPublishErpdate="
				+ mPublishErpdate + "]";
	}
}
