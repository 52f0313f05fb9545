/*
 * Holds one drifting e-book's details as public string fields, with flags compared as text such as
 * "1", "0" or "null". Being Serializable lets it travel in Intent extras and fragment arguments,
 * as the footprint page does.
 */
package com.welmerex.ebookdrift;

import java.io.Serializable;

/**
 * 电子书漂流主页信息
 */

public class DriftInfo implements Serializable{

    // 当前项数据状态
    // 漂流中
    public static final String DRIFTING_STATE = "1";

    // 待接收
    public static final String RECEIPT_STATE = "2";

    // 已看完
    public static final String READ_BOOK_STATE = "3";

    // 书海
    public static final String SEA_OF_BOOKS_STATE = "4";

    // 已接收
    public static final String ALREADY_RECEIVED_STATE = "5";

    // 已打赏
    public static final String ALREADY_HAVEPAY_STATE = "6";

    // 积分漂流ID
    public String ID;
    // 漂流书名称
    public String BOOKNAME;
    // 漂流书种类
    public String BOOKTYPE;
    // 漂流状态
    public String TYPE;
    public String TYPENAME;
    /**
     * The footprint page compares this with "1" to choose between the follow toggle and the shake
     * action, and its updateReceiveState sets it to "1".
     */
    public String ISRECEIVE;
    // 是否好打赏
    public String ISGOOD;
    public String GOODGIVE;
    // 是否坏打赏
    public String ISBAD;
    public String BADGIVE;
    // 是否关注
    public String ISFOLLOW;
    public String TRANID;
    // 创建人
    public String CREATEUSER;
    // 创建时间
    public String DATE;
    // 剩余天数
    public String DAY;
    // 当前漂流人
    public String THERECUSER;
    // 下一个漂流人
    public String THEUSER;
    public String THEUSERANDORG;
    public String THEUSERPHONE;
    public String RECEIVEDATE;
    public String TRANNAME;
    public String RECEIVEUSERANDORG;
    // 接受时间
    public String THE_RECEIVE_DATE;
    // 喜欢度
    public String LIKETYPE;
    public String BOOKCOMSIZE;
    // 接收量
    public String RECEIVESIZE;
    // 推荐量
    public String LOOKSIZE;
    // 封面
    public String BOOKPHOTO;
}
