/*
 * Binds a list of CommentInfo records to the rows of a ListView. Each row shows the commenter's
 * photo, name, date and HTML content, plus a shared-book panel when the comment has one. getView
 * reuses rows through a ViewHolder kept in the row tag and renders the content with Html.fromHtml.
 * setKeywordClickable then rescans the shown text for URLs and wraps each one in a UrlClickSpan.
 * Tapping a URL opens KMContentViewActivity with that URL, and tapping the share panel opens
 * BookDetailActivity for the comment's book.
 */
package com.welmerex.kcool.reading.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.KMContentViewActivity;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.KnoInfo;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.util.Global;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * listview的适配器
 * 
 */
public class List_data_adapter_New extends BaseAdapter {

	/** 界面展示list */
	private List<CommentInfo> dataListShowBeans;

	/** Context 信息 */
	private Context context;

	public List_data_adapter_New(Context context,
			List<CommentInfo> dataListShowBeans) {
		this.context = context;
		this.dataListShowBeans = dataListShowBeans;
	}

	/**
	 * Replaces the backing list by reference without calling notifyDataSetChanged, so the caller
	 * has to trigger the redraw.
	 */
	public void setData(List<CommentInfo> dataListShowBeans) {
		this.dataListShowBeans = dataListShowBeans;
	}

	public List<CommentInfo> GetdataListShowBeans() {
		return dataListShowBeans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its child views are looked up only once; a recycled row gets its
		// cached holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_fragment_list_item, parent, false);
			holder = new ViewHolder();
			holder.mUserPhoto = (ImageView) convertView
					.findViewById(R.id.kcool_discussdetail_userphoto);
			holder.mUserName = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_username);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_date);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_content);
			holder.mOtherContent = (TextView) convertView
					.findViewById(R.id.kcool_discussdetail_othercontent);
			holder.mFileList = (LinearLayout) convertView
					.findViewById(R.id.kcool_discussdetail_filelist);
			holder.mShareLink = (LinearLayout) convertView
					.findViewById(R.id.kcool_dynamic_sharelink);
			holder.mShareImage = (ImageView) convertView
					.findViewById(R.id.kcool_dynamic_shareimage);
			holder.mShareText = (TextView) convertView
					.findViewById(R.id.kcool_dynamic_sharetext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentInfo commentInfo = dataListShowBeans.get(position);
		ActivityUtil.setImageByUrl(holder.mUserPhoto, commentInfo.USERFACEPATH);
		holder.mUserName.setText(commentInfo.USERNAME);
		holder.mTime.setText(commentInfo.COMMENTDATE);
		// Each branch sets the visibility of both content views, so a recycled row never keeps the
		// state of the comment it showed before.
		if (!TextUtils.isEmpty(commentInfo.CONTENT)) {
			holder.mContent.setVisibility(View.VISIBLE);
			holder.mContent.setText(Html.fromHtml(Global.replaceSpecialHtmlTag(
					commentInfo.CONTENT, 1)));
			setKeywordClickable(holder.mContent);
			final TextView textView1 = holder.mContent;
			final TextView textview2 = holder.mOtherContent;
			// getLineCount only reflects laid-out text, so the check runs 100 ms later on the main
			// thread. Content longer than 10 lines reveals mOtherContent; shorter content hides
			// it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (textView1.getLineCount() > 10) {
						textview2.setVisibility(View.VISIBLE);
					} else {
						textview2.setVisibility(View.GONE);
					}
				}
			}, 100);
		} else {
			holder.mContent.setVisibility(View.GONE);
			holder.mOtherContent.setVisibility(View.GONE);
		}

		// The share panel is shown only for comments that carry a book id, and its click passes
		// that id, METAID and the title to BookDetailActivity.
		if (!TextUtils.isEmpty(commentInfo.mKnoId)) {
			holder.mShareLink.setVisibility(View.VISIBLE);
			holder.mShareLink
					.setBackgroundResource(R.drawable.list_share_selector);
			holder.mShareLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BookDetailActivity.class);
					intent.putExtra("KnoId", commentInfo.mKnoId);
					intent.putExtra("metaId", commentInfo.METAID);
					intent.putExtra("title", commentInfo.KNOTITLE);
					context.startActivity(intent);
				}
			});
			holder.mShareText.setText(commentInfo.KNOTITLE);
			String fileType = commentInfo.KNOEXT;
			ActivityUtil.setImageByUrl(holder.mShareImage,
					commentInfo.annexPath, R.drawable.kno_default);
			Log.i("path", "pathlist:"
					+ ActivityUtil.getImageUrlByPath(commentInfo.annexPath));
		} else {
			holder.mShareLink.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Copies the four fields a KnoInfo needs from a comment: the book id, the annex image path,
	 * the title and the creator.
	 */
	private KnoInfo convertComToKno(CommentInfo commentInfo) {
		KnoInfo info = new KnoInfo();
		info.mKnoId = commentInfo.mKnoId;
		info.mknoImgPath = commentInfo.annexPath;
		info.mKnoTitle = commentInfo.KNOTITLE;
		info.mKnoCreaters = commentInfo.mCreatedBy;
		return info;
	}

	/**
	 * Ids are plain positions, so they change whenever the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a null list or an out-of-range position.
		if ((dataListShowBeans != null) && (position >= 0)
				&& (position < dataListShowBeans.size())) {
			return dataListShowBeans.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return (null == dataListShowBeans) ? 0 : dataListShowBeans.size();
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

	/*
	 * 设置内容中的超链接可点击
	 */
	private void setKeywordClickable(TextView textview) {
		// Works on the text already rendered by Html.fromHtml after a second pass through
		// Global.replaceSpecialHtmlTag in mode 2. The view's text is replaced by this processed
		// string only when at least one URL is found.
		String inputText = Global.replaceSpecialHtmlTag(textview.getText()
				.toString(), 2);
		final SpannableString spannable = new SpannableString(inputText);
		// A match must start with http, https, ftp, mms or rtsp followed by ://, so it is never
		// empty; the rest takes letters, digits and the listed punctuation.
		String urlRegex = "(https?|ftp|mms|rtsp):\\/\\/([A-z0-9]+[_\\-]?[A-z0-9]+\\.)*([A-z0-9]*([\\/\\|?\\.\\-\\_\\:#\\&\\%\\+\\,\\~\\@\\$\\^\\!\\(\\)\\{\\}\\[\\]\\*=])*)*";
		Pattern ptn = Pattern.compile(urlRegex);
		Matcher mcr = ptn.matcher(spannable.toString());
		int start_temp = 0;
		while (mcr.find()) {
			final String key = mcr.group();
			if (key.equals(""))
				continue;

			// Each span captures its own key, so a tap opens KMContentViewActivity with flag "1"
			// and that exact URL in the content extra.
			UrlClickSpan uc = new UrlClickSpan(new OnTextViewClickListener() {

				@Override
				public void setStyle(TextPaint ds) {
					ds.setColor(Color.BLUE);
					ds.setUnderlineText(true);
				}

				@Override
				public void clickTextView() {

					Intent intent = new Intent(context,
							KMContentViewActivity.class);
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

			spannable.setSpan(uc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textview.setText(spannable);
			// LinkMovementMethod is what routes touches on the text to the span's onClick; without
			// it the links would be styled but not clickable.
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * 自定义回调接口
	 * 
	 */
	interface OnTextViewClickListener {
		public void setStyle(TextPaint ds);

		public void clickTextView();
	}

	/**
	 * Delegates both drawing and tap handling to an OnTextViewClickListener, so a single span
	 * class serves any link behaviour the caller supplies.
	 */
	class UrlClickSpan extends ClickableSpan {

		private OnTextViewClickListener mListener;

		public UrlClickSpan(OnTextViewClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View widget) {
			mListener.clickTextView();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The listener fully decides the link paint; the listener built in setKeywordClickable
			// makes it blue and underlined.
			mListener.setStyle(ds);
		}
	}

}
