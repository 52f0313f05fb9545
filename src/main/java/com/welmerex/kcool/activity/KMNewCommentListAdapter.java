/*
 * Renders knowledge comments as list rows and drives an external input bar for posting new
 * comments and replies. Each row shows the author, HTML content, date, avatar, praise names and a
 * nested list of replies. Tapping a row's comment area or one of its reply lines records the reply
 * mode and target in shared fields, then commenton shows the keyboard and scrolls. The send button
 * runs addSendClickListener and then commentSend, which starts an HttpThread whose result comes
 * back to mHandler. mHandler updates mCommentInfos, refreshes the list and calls commentoff.
 * setSendlayout has to be called before any row is tapped or anything is sent, and setKnoId before
 * a top-level comment is sent.
 */
package com.welmerex.kcool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.ReqSaveKnoCommentEvent;
import com.welmerex.kcool.http.event.ReqSaveKnoDiscussionComment;
import com.welmerex.kcool.http.event.RspSaveKnoCommentEvent;
import com.welmerex.kcool.http.event.RspSaveKnoDiscussionComment;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.Util;

import java.util.ArrayList;

/**
 * 知识评论列表适配器
 */

public class KMNewCommentListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor and setData replace this with the caller's own list reference, so rows that
     * mHandler inserts also appear in the caller's list.
     */
    private ArrayList<CommentInfo> mCommentInfos = new ArrayList<CommentInfo>();
    private ListView mlistView;
    /**
     * Chooses the request commentSend builds: 0 sends a new comment on mKnoId, while 1 and 2 reply
     * to mCurrentInfo's discussion. Mode 2 also passes the tapped reply's id as the parent. The
     * mode goes back to 0 after a successful send and on any touch of the list.
     */
    private int huiFuType = 0;//0评论,1复杂回复一级方式,2复杂回复二级方式
    /**
     * Row index whose reply list NotifyCommentReply appends to; each reply-target click sets it to
     * that row's position.
     */
    public int praisePosition;
    private String mKnoId = ""; // 知识id
    /**
     * For mode 1 this is the row's own item. For mode 2 it is the tapped reply, whose
     * mDISCUSSIONID is overwritten with the row's discussion id.
     */
    private CommentInfo mCurrentInfo = null;  //点击某条评论的评论
    private RelativeLayout commentLayout;
    private EditText commentEditText;
    private Button commentButton;
    private String commentDisID;
    private String commentParID;
    PrasedListener positionListener;


    public KMNewCommentListAdapter(Context context,
                                   ArrayList<CommentInfo> pCommentInfos, ListView listView) {
        mContext = context;
        mCommentInfos = pCommentInfos;
        mlistView =  listView;
    }
    
  //更新数据
    public void setData(ArrayList<CommentInfo> pCommentInfos){
        // Only swaps the list; the caller has to call notifyDataSetChanged for the rows to redraw.
        mCommentInfos = pCommentInfos;
    }
    
    public PrasedListener getPositionListener() {
        return positionListener;
    }

    public void setPositionListener(PrasedListener positionListener) {
        this.positionListener = positionListener;
    }

    public int getCount() {
        // A null list yields zero rows instead of failing.
        return null == mCommentInfos ? 0 : mCommentInfos.size();
    }

    public Object getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        if (mCommentInfos != null && position >= 0
                && position < mCommentInfos.size()) {
            return mCommentInfos.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        // The id is just the row index, so ids shift when mHandler inserts a comment at index 0.
        return position;
    }
    /**
     * Child views are looked up once per inflated row and kept as the row's tag, so recycled rows
     * skip findViewById.
     */
    private class ViewHolder {
        private ImageView mUserFace;//用户头像
        private TextView mCreatedby; // 创建者
        private TextView mCommentdetail; // 评论内容
        private TextView mCommentdate;  // 评论时间
        
        public LinearLayout mPraiseDiv;
        public ImageView mPraiseImg;  //赞图标
        public TextView mPraiseCount;  //赞数量
        
        public LinearLayout mCommentDiv; 
        public TextView mCommentCount;   //评论数量
        
        public LinearLayout mCommentList;   //评论列表
        public ImageView mCommentArrowImg;  //评论箭头
        
        public ImageView kcool_discuss_comment_img;
        public RelativeLayout mPraiseList;
        public TextView mPraisedMember; //点赞的人
        public TextView mPraisedLine;   
        
    }
    
    /**
     * 处理评论与回复的请求结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The Handler is built without a Looper argument, so messages run on the thread that
        // created the adapter. msg.what is the request event code and msg.obj is the response.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ReqKCoolEvent.REQ_saveKnoComment_EVENT:
                // The dialog is dismissed before any response check, so early breaks on bad
                // responses still close it.
                dissLoadDialog();
                if (msg.obj == null
                        || !(msg.obj instanceof RspSaveKnoCommentEvent)) {
                    break;
                }
                RspSaveKnoCommentEvent rsp = (RspSaveKnoCommentEvent) msg.obj;
                // For top-level comments, an invalid or unsuccessful response ends without any
                // message to the user.
                if (rsp == null || !rsp.isValidResult()) {
                    break;
                }
                if (rsp.ismISuccess()) {
                    //组数据
                    CommentInfo info = new CommentInfo();
                    info.mCommentID = rsp.getmCommentId();
                    // The content is read back from the input at response time, so it matches what
                    // was sent only if the text was not edited while waiting.
                    info.mCommentContent = commentEditText.getText().toString();//内容
                    info.mCommentDate = ActivityUtil.getCurrentTime();//时间
                    info.mCreatedBy = Global.getGlobal(mContext).getUserName();//评论人
                    info.mKnoId = mKnoId;
                    // A new top-level comment uses its server id as its discussion id, so a later
                    // mode 1 reply on this row sends that id as the discussion.
                    info.mDISCUSSIONID = info.mCommentID;
                    info.mUserId = Global.getGlobal(mContext).getUserId();
                    info.mUserFace = Global.getGlobal(mContext).getUserFace();
                    info.PRAISED = "N";
                    //更新界面
                    mCommentInfos.add(0, info);
                    notifyDataSetChanged();
                    mlistView.setSelection(0);
                    Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                    commentEditText.setText("");
                    huiFuType = 0;
                    commentoff();
                }
                break;
            case ReqKCoolEvent.REQ_saveKnoDiscussionComment:
                dissLoadDialog();
                if (msg.obj == null || !(msg.obj instanceof RspSaveKnoDiscussionComment)) {
                    break;
                }
                RspSaveKnoDiscussionComment rsp1 = (RspSaveKnoDiscussionComment) msg.obj;
                // Unlike the comment branch, a failed reply shows a toast.
                if (rsp1 == null || !rsp1.isValidResult()) {
                    Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT).show();
                } else {
                    commentEditText.setText("");
                    CommentInfo info = rsp1.getCommentInfo();
                    // mCurrentInfo was set by the click that chose mode 1 or 2, and commentSend
                    // sends a reply only when it is non-null.
                    info.mKnoId = mCurrentInfo.mKnoId;
                    // Replies keep their own id in mCommentID and carry the discussion id in
                    // mDISCUSSIONID.
                    info.mDISCUSSIONID = mCurrentInfo.mDISCUSSIONID;
                    // A reply to the discussion itself has no replied-to user name. A reply to
                    // another reply gets the current user's name as author.
                    if (rsp1.isComment()) {
                        info.RUSERNAME = "";
                    } else {
                        info.mCreatedBy = Global.getGlobal(mContext).getUserName();
                    }
                    NotifyCommentReply(info);
                    commentEditText.setText("");
                    huiFuType = 0;
                    commentoff();
                    Toast.makeText(mContext, R.string.kcool_publish_discuss_ok, Toast.LENGTH_SHORT).show();
                }
                    break;
            default:
                break;
            }
        }
    };
    /**
     * Reuses the holder of a recycled row or inflates a new one, then rebinds every field and
     * listener from the item at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.kcool_new_adapter_knocomment_item, null);
            convertView.setTag(holder);
            holder.mUserFace = (ImageView) convertView.findViewById(R.id.kcool_knocomment_userphoto);//用户头像
            holder.mCreatedby = (TextView) convertView.findViewById(R.id.kcool_knocomment_creater);//创建人
            holder.mCommentdetail = (TextView) convertView.findViewById(R.id.kcool_knocomment_content);//评论内容
            holder.mCommentdate = (TextView) convertView.findViewById(R.id.kcool_knocomment_date);//评论时间
            
            holder.mPraiseDiv = (LinearLayout) convertView.findViewById(R.id.kcool_discuss_praise_div);
            holder.mCommentDiv = (LinearLayout) convertView.findViewById(R.id.kcool_discuss_comment_div);
            
            holder.mPraiseImg = (ImageView) convertView.findViewById(R.id.kcool_discuss_praise_img); //点赞图标
            holder.mPraiseCount = (TextView) convertView.findViewById(R.id.kcool_discuss_praise_num);//点赞的数量
            holder.mCommentCount = (TextView) convertView.findViewById(R.id.kcool_discuss_comment_num);//评论的数量
            
            
            holder.mCommentList = (LinearLayout) convertView.findViewById(R.id.kcool_discuss_commentlist); //评论列表
            holder.mCommentArrowImg = (ImageView) convertView.findViewById(R.id.kcool_discuss_comment_arrow_img);//评论箭头
            holder.kcool_discuss_comment_img = (ImageView) convertView.findViewById(R.id.kcool_discuss_comment_img);
            holder.mPraiseList = (RelativeLayout) convertView.findViewById(R.id.kcool_discuss_praiselist);//点赞列表
            holder.mPraisedMember = (TextView) convertView.findViewById(R.id.kcool_discuss_praised_member);//点赞的人
            holder.mPraisedLine = (TextView) convertView.findViewById(R.id.kcool_discuss_praised_line);//点赞隔线
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final CommentInfo item = mCommentInfos.get(position);
        // The author name is also copied into USERNAME, which the mode 1 click uses for the input
        // hint.
        holder.mCreatedby.setText(item.mCreatedBy+":");
        item.USERNAME = item.mCreatedBy;
        holder.mCreatedby.setTextColor(Color.BLACK);
        holder.mCommentdetail.setText(Html.fromHtml(item.mCommentContent)); // 评论内容
        if(null != item.mCommentDate){
            // When the date splits on a space into exactly two parts, only the first is shown. For
            // example, "A B" shows "A", and any other shape is shown whole.
            String[] strs = item.mCommentDate.split(" "); // 评论时间,分隔显示
            if(null != strs && strs.length == 2){
                holder.mCommentdate.setText(strs[0]);
            }else{
                holder.mCommentdate.setText(item.mCommentDate + "");
            }
        }
        // 用户头像
        ActivityUtil.setImageByUrl(holder.mUserFace, item.mUserFace);
        // Praise count and names appear only when PRAISEDCOUNT is non-empty and above zero;
        // otherwise the count shows "0" and the praise list is hidden.
        if(null!=item.PRAISEDCOUNT&&!item.PRAISEDCOUNT.equals("")&&Integer.parseInt(item.PRAISEDCOUNT)>0){
            holder.mPraiseCount.setText(item.PRAISEDCOUNT);
            // If Util returns no span, the plain name string is shown. With a span,
            // LinkMovementMethod lets its clickable parts receive taps.
            SpannableString spanableInfo = Util.subsectionNameClicked(item.mPRAISEDNAMES, item.PRAISEDNAMESIDLIST, mContext);
            if(null != spanableInfo){
                holder.mPraisedMember.setText(spanableInfo);
                holder.mPraisedMember.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                holder.mPraisedMember.setText(item.mPRAISEDNAMES);
            }
            holder.mPraiseList.setVisibility(View.VISIBLE);
        }else{
            holder.mPraiseCount.setText("0");
            holder.mPraiseList.setVisibility(View.GONE);
        }

        // The praised flag is trimmed and compared case-insensitively, so " y" counts as praised.
        if(null!=item.PRAISED && item.PRAISED.trim().equalsIgnoreCase("Y")){
            holder.mPraiseImg.setImageResource(R.drawable.praise);
        } else{
            holder.mPraiseImg.setImageResource(R.drawable.nopraise);
        }
        // Listeners are reattached on every bind so a recycled row reports its current position
        // and item. The adapter never changes PRAISED itself and leaves that to the listener.
        holder.mPraiseDiv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positionListener != null) {    //如果传过来的接口不为空，则调用接口中的方法
                    positionListener.getPosition(position,item);
                }
            }
        });
        //用户头像查看资料
        holder.mUserFace.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Opens the commenter's profile, passing the row's user id as "friendId".
                Intent intent= new Intent();
                intent.setClass(mContext,MyFindUserInfoActivity.class);
                intent.putExtra("friendId", item.mUserId);
                mContext.startActivity(intent);
            }
        });
        // 是否显示评论图标
        if ((!TextUtils.isEmpty(item.PRAISEDCOUNT) && Integer.parseInt(item.PRAISEDCOUNT) > 0)
                || (null != item.mCOMMENTLIST && item.mCOMMENTLIST.size() > 0)) {
            holder.mCommentArrowImg.setVisibility(View.VISIBLE);
        } else {
            holder.mCommentArrowImg.setVisibility(View.GONE);
        }
        // 点击评论回调事件
        holder.kcool_discuss_comment_img.setImageResource(R.drawable.kcool_friend_dynamic_msg_add_comment);
        holder.mCommentDiv.setEnabled(true);
        // Mode 1: the reply targets the whole discussion of this row, and the hint names the row's
        // author.
        holder.mCommentDiv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //评论的方式:点击评论图标
                huiFuType = 1;
                commentEditText.setHint("回复 "+item.USERNAME);
                praisePosition = position;
                commentDisID = item.mDISCUSSIONID;
                commentParID = "";
                mCurrentInfo = item;
                commenton(v);
            }
        });
        // 是否显示评论列表
        if (null != item.mCOMMENTLIST && item.mCOMMENTLIST.size() > 0) {
            holder.mCommentCount.setText(String.valueOf(item.mCOMMENTLIST.size()));
            // 显示评论列表
            holder.mCommentList.removeViews(1, holder.mCommentList.getChildCount() - 1);
            for (int i=0;i<item.mCOMMENTLIST.size();i++) {
                TextView username = new TextView(mContext);
                username.setTextSize(14);
                username.setTextColor(Color.BLACK);
                username.setPadding(30, 0, 30, 10);
                username.setEllipsize(TextUtils.TruncateAt.END);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                username.setLayoutParams(lp);
                username.setClickable(true);
                // The tags carry the discussion id, reply id, reply author text and the reply
                // object, and the click handler reads them back from the view.
                username.setTag(R.id.tag_first,item.mDISCUSSIONID);
                username.setTag(R.id.tag_second,item.mCOMMENTLIST.get(i).mCommentID);
                username.setTag(R.id.tag_third, item.mCOMMENTLIST.get(i).mCreatedBy);
                username.setTag(R.id.kno_comment_key, item.mCOMMENTLIST.get(i));
                username.setText(Util.getCommentSSBuilder(item.mCOMMENTLIST.get(i), mContext));
                username.setMovementMethod(LinkMovementMethod.getInstance());
                
                //评论的方式:点击评论内容, 评论列表
                username.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(final View v) {
                        // Flashes the line gray and clears it after 100 ms as touch feedback.
                        v.setBackgroundColor(Color.rgb(119, 119, 119));
                        v.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                v.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }, 100);
                        huiFuType = 2;
                        String name_hf = (String) v.getTag(R.id.tag_third);
                        // A reply's author text can read "A 回复 B". Splitting keeps "A", so the
                        // hint becomes "回复 A", and plain "A" gives the same.
                        String[] hints = name_hf.split(" 回复 ");
                        commentEditText.setHint("回复 "+hints[0]);
                        praisePosition = position;
                        commentDisID =(String) v.getTag(R.id.tag_first);
                        commentParID = (String) v.getTag(R.id.tag_second);
                        mCurrentInfo = (CommentInfo) v.getTag(R.id.kno_comment_key);
                        // This changes the shared reply object so that commentSend and mHandler
                        // both see the row's discussion id.
                        mCurrentInfo.mDISCUSSIONID = item.mDISCUSSIONID;
                        Log.i("commentDisID", "commentDisID:"+commentDisID);
                        Log.i("commentParID", "commentParID:"+commentParID);
                        commenton(v);
                        
                    }
                });
                LinearLayout commentdetail = new LinearLayout(mContext);
                commentdetail.addView(username);
                if(i == 0){
                    // Only the first reply line gets top padding of 5 units times the screen
                    // density; for example, a density of 2.0 gives 10 px.
                    commentdetail.setPadding(0, (int)(5*Global.getGlobal(mContext).getScreenDensity_()), 0, 0);
                }
              holder.mCommentList.addView(commentdetail);
            }
            // The divider above the replies shows only when there are replies.
            holder.mPraisedLine.setVisibility(View.VISIBLE);
        } else {
            holder.mCommentList.removeViews(1, holder.mCommentList.getChildCount() - 1);
            holder.mPraisedLine.setVisibility(View.GONE);
            holder.mCommentCount.setText("0");
        }
        return convertView;
    }
    
    /**
     * Focuses the input and asks for the keyboard, then records the tapped view's bottom edge in
     * window coordinates. After 1 s, once the keyboard has had time to appear, the list scrolls by
     * the gap between that edge and the input bar's top. For example, an edge at 900 and a bar top
     * at 600 scroll 300 px over 1000 ms.
     */
    private void commenton(View view) {
        commentEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentEditText, 0);
        final int[] location1 = new int[2];
        view.getLocationInWindow(location1);
         final int postion1 = location1[1] + view.getMeasuredHeight();
        // 等输入法弹出后，将被点击的条目滚动到输入框上方
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                int[] location2 = new int[2];
                commentLayout.getLocationInWindow(location2);
                int postion2 =  postion1 - location2[1];
                mlistView.smoothScrollBy(postion2, 1000);
                System.out.println( "location1+location2:" + (postion1)+","+location2[1]);
            }
        }, 1000);
    }
    /**
     * This has to be called before any row tap or send, because commenton, commentSend, mHandler
     * and commentoff all use these views. It also wires the send button.
     */
    public void setSendlayout(RelativeLayout commentLayout2, EditText commentEditText2,
            Button commentButton2) {
        commentLayout = commentLayout2;
        commentEditText = commentEditText2;
        commentButton = commentButton2;
        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addSendClickListener();
            }
        });
    }

    private void addSendClickListener() {
        // The check here uses trimmed text, so whitespace-only input is rejected. commentSend
        // later sends the untrimmed text.
        final String content = commentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检测网络
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        commentSend();
    }
    
    //点击评论提交按钮
    private void commentSend(){
        final String content = commentEditText.getText().toString();
        if (null == content || content.equals("")) {
            Toast.makeText(mContext, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ActivityUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog stays up until mHandler gets a response and calls dissLoadDialog.
        showLoadDialog(true);
        // Mode 0 comments on the knowledge item set by setKnoId. Modes 1 and 2 need a reply target
        // chosen by a row click.
        if(huiFuType == 0){
            ReqSaveKnoCommentEvent req = new ReqSaveKnoCommentEvent(mKnoId, content);
            HttpThread httpThread = new HttpThread(mHandler, req, mContext);
            httpThread.start();
        }else if((huiFuType == 1 || huiFuType == 2) && mCurrentInfo != null){
            ReqSaveKnoDiscussionComment req;
            // Mode 1 passes an empty parent id, which makes it a reply to the discussion. Mode 2
            // passes the tapped reply's own id.
            if(huiFuType == 1)
                req = new ReqSaveKnoDiscussionComment(mCurrentInfo.mDISCUSSIONID,mCurrentInfo.mUserId,content,mCurrentInfo.mKnoId,"");
            else
                req = new ReqSaveKnoDiscussionComment(mCurrentInfo.mDISCUSSIONID,mCurrentInfo.mUserId,content,mCurrentInfo.mKnoId,mCurrentInfo.mCommentID);

            HttpThread httpThread = new HttpThread(mHandler, req, mContext);
            httpThread.start();
        }
    }
    /*
     * 隐藏输入法相关
     */
    private boolean commentoff(){
        // The input bar stays visible. This resets the text and hint and hides the keyboard.
        // Returning false lets the list's touch listener pass the event on, so scrolling still
        // works.
        commentLayout.setVisibility(View.VISIBLE);
        commentEditText.setText("");
        commentEditText.setHint("请输入评论内容");
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(commentLayout.getWindowToken(), 0);
        }
        return false;
    }

    private AlertDialog mLoadingDialog;
    /**
     * The first call with true creates the dialog through ActivityUtil. Later calls show that same
     * dialog again, and false does nothing.
     */
    private void showLoadDialog(boolean isShow) {
        if (mLoadingDialog == null) {
            if (isShow) {
                mLoadingDialog = ActivityUtil.ShowDialog(mContext);
            }
        } else {
            if (isShow) {
                mLoadingDialog.show();
            }
        }
    }
    /**
     * Only dismisses, so the same dialog instance can be shown again by the next send.
     */
    private void dissLoadDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
    /**
     * After this, any touch on the list resets to top-level comment mode and hides the keyboard.
     */
    public void setLayoutTouch(){
        mlistView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                huiFuType = 0;
                return commentoff();
            }
        });
    }
    /**
     * commentSend sends this id for top-level comments, and mHandler stores it in the new comment.
     */
    public void setKnoId(String knoId) {
        mKnoId = knoId;
    }
    
    /**
     * Adds a reply to the row at praisePosition: the count string goes up by one (empty gives "1",
     * "3" gives "4") and the reply is appended before redrawing. That row's mCOMMENTLIST must be
     * non-null, and the shown reply count comes from the list size.
     */
    public void NotifyCommentReply(CommentInfo info){
        if (mCommentInfos != null && info !=null) {
            int commentcount = 1;
            if (!TextUtils.isEmpty(mCommentInfos.get(praisePosition).mCOMMENTCOUNT)) {
                commentcount = Integer.parseInt(mCommentInfos.get(praisePosition).mCOMMENTCOUNT) + 1;
            }
            mCommentInfos.get(praisePosition).mCOMMENTCOUNT = commentcount+"";
            mCommentInfos.get(praisePosition).mCOMMENTLIST.add(info);
            notifyDataSetChanged();
        }
    }

    /* 赞与取消赞的接口*/
    public interface PrasedListener{     //在对象的内部定义接口
        /**
         * Called with the row position and item when the row's praise area is tapped.
         */
        public void getPosition(int position, CommentInfo commentInfo);  //定义接口的方法
    }
}
