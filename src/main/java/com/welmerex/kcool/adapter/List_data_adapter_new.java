/*
 * Binds CommentInfo entries to list rows that show the commenter's photo, name, date and HTML
 * content, plus an optional link to a shared item. getView inflates each row once and caches its
 * views in a ViewHolder tag. It renders the content through Global.replaceSpecialHtmlTag and
 * Html.fromHtml, and setKeywordClickable then turns each URL in the rendered text into a
 * UrlClickSpan that opens KMContentViewActivity. When mKnoId is set, the share row opens a
 * knowledge or book detail screen and picks its icon, both chosen by COMMENTTYPE.
 */
package com.welmerex.kcool.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMContentViewActivity;
import com.welmerex.kcool.activity.KMKnoInfoDetailActivity;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.reading.bookshelf.BookDetailActivity;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class List_data_adapter_new extends BaseAdapter {

	private List<CommentInfo> dataListShowBeans;
	private Context context;

	public List_data_adapter_new(Context context,
			List<CommentInfo> dataListShowBeans) {
		this.context = context;
		this.dataListShowBeans = dataListShowBeans;
	}

	/**
	 * Swaps the list reference only; notifyDataSetChanged is not called here.
	 */
	public void setData(List<CommentInfo> dataListShowBeans) {

		this.dataListShowBeans = dataListShowBeans;
	}

	public List<CommentInfo> GetdataListShowBeans() {
		return dataListShowBeans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_fragment_list_item_new, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mUserPhoto = (ImageView) convertView
					.findViewById(R.id.kcool_discussdetail_userphoto);
			viewHolder.mUserName = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_username);
			viewHolder.mTime = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_date);
			viewHolder.mContent = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_content);
			viewHolder.mOtherContent = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_othercontent);
			viewHolder.mFileList = (LinearLayout) convertView
					.findViewById(R.id.kcool_discussdetail_filelist);
			viewHolder.mShareLink = (LinearLayout) convertView
					.findViewById(R.id.kcool_dynamic_sharelink);
			viewHolder.mShareImage = (ImageView) convertView
					.findViewById(R.id.kcool_dynamic_shareimage);
			viewHolder.mShareText = (TextView) convertView
					.findViewById(R.id.kcool_dynamic_sharetext);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// No bounds check is made, so position must be below getCount().
		final CommentInfo commentInfo = dataListShowBeans.get(position);
		ActivityUtil.setImageByUrl(viewHolder.mUserPhoto,commentInfo.USERFACEPATH);
		viewHolder.mUserName.setText(commentInfo.USERNAME);
		viewHolder.mTime.setText(commentInfo.COMMENTDATE);
		if(!TextUtils.isEmpty(commentInfo.CONTENT)){
			viewHolder.mContent.setVisibility(View.VISIBLE);
			// The content is filtered with mode 1 and parsed as HTML. setKeywordClickable then
			// reads the resulting plain text back and makes the URLs in it clickable.
			viewHolder.mContent.setText(Html.fromHtml(Global.replaceSpecialHtmlTag(commentInfo.CONTENT,1)));
			setKeywordClickable(viewHolder.mContent);
			final TextView contentView = viewHolder.mContent;
			final TextView otherContentView = viewHolder.mOtherContent;
			Handler handler = new Handler();
			// Line count is only known after layout, so check it shortly afterwards
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int lineCount = contentView.getLineCount();
					if (lineCount > 10) {
						otherContentView.setVisibility(View.VISIBLE);
					} else {
						otherContentView.setVisibility(View.GONE);
					}
				}
			}, 100);
		}else{
			// Empty content hides both text views, so a recycled row does not keep showing the
			// previous comment's text.
			viewHolder.mContent.setVisibility(View.GONE);
			viewHolder.mOtherContent.setVisibility(View.GONE);
		}
		
		// The share row is shown only when the comment has an item id; otherwise it is hidden.
		if(!TextUtils.isEmpty(commentInfo.mKnoId)){
			viewHolder.mShareLink.setVisibility(View.VISIBLE);
			viewHolder.mShareLink.setBackgroundResource(R.drawable.list_share_selector);
			viewHolder.mShareLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type K opens the knowledge detail with KnoId. Type E opens the book detail
					// with KnoId, metaId and title. Any other type does nothing on tap, and the
					// type check ignores case.
					if ("K".equalsIgnoreCase(commentInfo.COMMENTTYPE)) {
						Intent intent = new Intent(context, KMKnoInfoDetailActivity.class);
				        intent.putExtra("KnoId", commentInfo.mKnoId);
				        context.startActivity(intent);
					} else if ("E".equalsIgnoreCase(commentInfo.COMMENTTYPE)) {
				        Intent intent = new Intent(context, BookDetailActivity.class);
				        intent.putExtra("KnoId", commentInfo.mKnoId);
				        intent.putExtra("metaId", commentInfo.METAID);
				        intent.putExtra("title", commentInfo.KNOTITLE);
				        context.startActivity(intent);
				    }
				}
			});
			viewHolder.mShareText.setText(commentInfo.KNOTITLE);
			// KNOEXT is used in two ways. For type K and other types it is a file extension mapped
			// to an icon; for type E it is passed to setImageByUrlNotFillet together with
			// default_ebook.
			String extType = commentInfo.KNOEXT;
			if ("K".equalsIgnoreCase(commentInfo.COMMENTTYPE)) {
			    if (!TextUtils.isEmpty(extType)) {
			        int draw=ActivityUtil.getFileExtFromKnoDetailId(extType, context);
			        ActivityUtil.displayFromDrawable(draw, viewHolder.mShareImage);
			    } else {
			        ActivityUtil.displayFromDrawable(R.drawable.kno_default, viewHolder.mShareImage);
			    }
			} else if ("E".equalsIgnoreCase(commentInfo.COMMENTTYPE)) {
				ActivityUtil.setImageByUrlNotFillet(viewHolder.mShareImage,extType,R.drawable.default_ebook);
			} else {
			    if (!TextUtils.isEmpty(extType)) {
			        Drawable draw=ActivityUtil.getFileExtFromKnoDetail(extType, context);
			        viewHolder.mShareImage.setBackgroundDrawable(draw);
			    } else {
			        viewHolder.mShareImage.setBackgroundResource(R.drawable.kno_default);
			    }
			  }
		}else{
			viewHolder.mShareLink.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * URLs are matched in the text after mode-2 filtering, and the spans go on a SpannableString
	 * of that same text, so match positions and span positions line up; the view's text is
	 * replaced by that string.
	 */
	private void setKeywordClickable(TextView textview) {
		String contentStr = Global.replaceSpecialHtmlTag(textview.getText()
				.toString(), 2);
		SpannableString spannable = new SpannableString(contentStr);
		// Matches http, https, ftp, mms or rtsp followed by ://, then dotted name segments and a
		// run of path and query characters.
		String regex = "(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(spannable.toString());
		int start_temp = 0;
		while (matcher.find()) {
			final String key = matcher.group();
			if (key.equals(""))
				continue;
			UrlClickSpan uc = new UrlClickSpan(new OnTextViewClickListener() {
				@Override
				public void setStyle(TextPaint tp) {
					tp.setColor(Color.BLUE);
					tp.setUnderlineText(true);
				}

				@Override
				public void clickTextView() {
					// Tapping a link opens KMContentViewActivity with flag "1", a fixed link title
					// and the matched URL as content.
					Intent intent = new Intent(context, KMContentViewActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("knoName", "动态链接");
					intent.putExtra("content", key);
					context.startActivity(intent);
				}
			});
			int start;
			if (start_temp == 0) {
				start = spannable.toString().indexOf(key);
			} else {
				start = spannable.toString().indexOf(key, start_temp);
			}
			int end = start + key.length();
			start_temp = end;
			spannable.setSpan(uc, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Because the text and LinkMovementMethod are set inside the loop, the view changes
			// only when at least one URL matched. LinkMovementMethod is what routes taps to the
			// ClickableSpan.
			textview.setText(spannable);
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private class ViewHolder {
		public ImageView mUserPhoto;
		public TextView mUserName;
		public TextView mTime;
		public TextView mContent;
		public TextView mOtherContent;
		public LinearLayout mFileList;
		public LinearLayout mShareLink;
		public ImageView mShareImage;
		public TextView mShareText;
	}

	/**
	 * Lets each span supply its own click action and text styling; here links are drawn blue and
	 * underlined.
	 */
	interface OnTextViewClickListener {
		void clickTextView();

		void setStyle(TextPaint tp);
	}

	/**
	 * A ClickableSpan that forwards clicks and draw-state updates to its listener.
	 */
	class UrlClickSpan extends ClickableSpan {
		private OnTextViewClickListener mListener;

		public UrlClickSpan(OnTextViewClickListener listener) {
			this.mListener = listener;
		}

		public void onClick(View view) {
			mListener.clickTextView();
		}

		public void updateDrawState(TextPaint tp) {
			mListener.setStyle(tp);
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public Object getItem(int position) {
		// A null list, or an index outside 0..size-1, returns null.
		return dataListShowBeans != null && position >= 0
				&& position < dataListShowBeans.size() ? dataListShowBeans.get(position)
				: null;
	}

	@Override
	public int getCount() {
		return dataListShowBeans == null ? 0 : dataListShowBeans.size();
	}

}
