/*
 * Collects helpers for the comment, like and reply-draft screens, along with formatting for dates,
 * phone numbers and Chinese numerals. Nearly all of them are static. Only the gallery methods need
 * an instance, because they query the media store through the Context given to the constructor.
 * The folder list they build is passed to getParentName, which picks its first group as the
 * default folder.
 */
package com.welmerex.kcool.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.activity.WSReplyCreateActivity;
import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileTraversal;
import com.welmerex.kcool.model.ReplyInfo;
import com.welmerex.kcool.model.TaskInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论、点赞、草稿、本地图片等公共方法
 */
public class Util {

	private Context mContext;

	public Util(Context context) {
		mContext = context;
	}

	/**
	 * 本地图片按所在文件夹分组，最新图片所在的文件夹在前
	 */
	public List<FileTraversal> LocalImgFileList() {
		// A LinkedHashMap keeps folders in the order they are first seen. Because rows arrive
		// newest first, the folder holding the newest image comes first, and the paths inside each
		// folder stay newest first.
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				// Grouping is by the folder's name only, so two directories with the same name
				// under different parents share one group.
				String folder = new File(path).getParentFile().getName();
				FileTraversal ft = folders.get(folder);
				if (ft == null) {
					ft = new FileTraversal();
					ft.filename = folder;
					ft.filecontent = new ArrayList<String>();
					folders.put(folder, ft);
				}
				ft.filecontent.add(path);
			}
			// The cursor is closed once the rows are read; a null cursor gives an empty list.
			cursor.close();
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/**
	 * 默认打开的文件夹：最新图片所在的文件夹
	 */
	public String getParentName(List<FileTraversal> list) {
		// Returns an empty string for a null or empty list.
		return list == null || list.isEmpty() ? "" : list.get(0).filename;
	}

	// 草稿库
	public static DbUtils getDBUtils(Context context) {
		return WSReplyCreateActivity.getDBUtils(context);
	}

	public static String getKey(Map<String, Bitmap> map) {
		return WSReplyCreateActivity.getKey(map);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Returns 1 when the package info lookup fails.
			return 1;
		}
	}

	/**
	 * 由任务生成草稿
	 */
	public static ReplyInfo getTaskReplyInfo(Context context, String zoneId, String zoneName,
			TaskInfo info) {
		ReplyInfo replyInfo = new ReplyInfo(context);
		replyInfo.mZoneID = zoneId;
		replyInfo.mZoneName = zoneName;
		// The zone is always set; task fields are copied only when a task is given.
		if (info != null) {
			replyInfo.mHoldID = info.mTaskID;
			replyInfo.mHolderName = info.mTaskName;
			replyInfo.mMaxGrade = info.mGrade;
			replyInfo.mZDQS = info.mZDQS;
			replyInfo.mLHPFBZ = info.mLHPFBZ;
		}
		return replyInfo;
	}

	// 保存到草稿箱
	public static void saveDraft(Context context, ReplyInfo info) {
		// The time is stamped before saving, so the stored draft records when it was last saved.
		info.mTime = ActivityUtil.getCurrentTime();
		try {
			getDBUtils(context).saveOrUpdate(info);
		} catch (DbException e) {
			// Database failures are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * 数字输入框：去掉末尾的小数点，补上开头的0
	 */
	public static String dataInspectionDecimal(EditText editText, String str) {
		// Only fields whose input type allows decimals are changed. For example ".5." loses its
		// trailing dot to become ".5" and then gets a leading zero to become "0.5"; a lone "."
		// becomes "".
		if (TextUtils.isEmpty(str)
				|| (editText.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == 0) {
			return str;
		}
		if (str.endsWith(".")) {
			str = str.substring(0, str.length() - 1);
		}
		if (str.startsWith(".")) {
			str = "0" + str;
		}
		return str;
	}

	// 点赞：当前用户放在最前（与点赞人名顺序一致）
	public static void addListId(CommentInfo info, Context context) {
		if (info.PRAISEDNAMESIDLIST == null) {
			info.PRAISEDNAMESIDLIST = new ArrayList<String>();
		}
		info.PRAISEDNAMESIDLIST.add(0, Global.getGlobal(context).getUserId());
	}

	// 取消点赞
	public static void delListId(ArrayList<String> ids, Context context) {
		if (ids != null) {
			// remove(Object) removes only the first matching id, and leaves the list unchanged if
			// the user is not in it.
			ids.remove(Global.getGlobal(context).getUserId());
		}
	}

	/**
	 * 点赞人名（以“，”分隔），每个名字可点击查看个人资料；名字与id个数不一致时返回null
	 */
	public static SpannableString subsectionNameClicked(String names, ArrayList<String> ids,
			final Context context) {
		if (TextUtils.isEmpty(names) || ids == null) {
			return null;
		}
		// Spans follow the names by their lengths, adding one for each full-width comma; "AB，CDE"
		// gives spans [0,2) and [3,6).
		String[] nameArray = names.split("，");
		// If the name count and the id count differ, null is returned and the caller must handle
		// it.
		if (nameArray.length != ids.size()) {
			return null;
		}
		SpannableString span = new SpannableString(names);
		int start = 0;
		for (int i = 0; i < nameArray.length; i++) {
			// Each span keeps its own id, so a click opens that person's profile through the
			// friendId extra.
			final String id = ids.get(i);
			int end = start + nameArray[i].length();
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, MyFindUserInfoActivity.class);
					intent.putExtra("friendId", id);
					context.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#3b5998"));
					ds.setUnderlineText(false);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = end + 1;
		}
		return span;
	}

	/**
	 * 评论一行：“评论人[ 回复 被回复人]：内容”
	 */
	public static CharSequence getCommentSSBuilder(CommentInfo info, Context context) {
		String by = info.mCreatedBy == null ? "" : info.mCreatedBy;
		SpannableString name = new SpannableString(by + "：");
		// The commenter text may already read "A 回复 B"; only the " 回复 " part is greyed, so both
		// names keep the default colour.
		int reply = by.indexOf(" 回复 ");
		if (reply >= 0) {
			name.setSpan(new ForegroundColorSpan(Color.parseColor("#565656")), reply,
					reply + " 回复 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Html.fromHtml turns markup and entities in the content into plain styled text before the
		// whole content is greyed.
		SpannableString content = new SpannableString(Html.fromHtml(
				info.mCommentContent == null ? "" : info.mCommentContent));
		content.setSpan(new ForegroundColorSpan(Color.parseColor("#565656")), 0,
				content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return new SpannableStringBuilder().append(name).append(content);
	}

	/**
	 * 时间（yyyy-MM-dd HH:mm[:ss]）：今天显示时分，昨天显示“昨天 时分”，其余显示月日时分
	 */
	public static String getTimeString(String time) throws ParseException {
		// Parsing reads only the leading "yyyy-MM-dd HH:mm", so a trailing ":ss" is ignored. Text
		// that does not match throws ParseException to the caller.
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		int days = daysBefore(date);
		if (days == 0) {
			return hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		// Every other time, earlier or in the future, shows month, day, hour and minute.
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/**
	 * 日期（yyyy-MM-dd）：今天、昨天，其余原样
	 */
	public static String getTimeStringToYesterDay(String date) throws ParseException {
		int days = daysBefore(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		// Dates other than today and yesterday are returned exactly as passed in.
		return date;
	}

	/**
	 * Returns 0 for today, 1 for yesterday and 2 otherwise, comparing year and day of year in the
	 * default time zone.
	 */
	private static int daysBefore(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return 0;
		}
		// Stepping back through Calendar handles the year boundary, so the last day of the
		// previous year counts as yesterday on the first day of a year.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return 1;
		}
		return 2;
	}

	public static boolean isMobileNO(String mobile) {
		// Accepts exactly 11 digits with a leading 1 and a second digit from 3 to 9.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	private static final String[] CH_NUM = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] CH_UNIT = { "", "十", "百", "千" };

	/**
	 * 整数转中文（0-9999），如 12 → 十二，105 → 一百零五
	 */
	public static String ToCH(int num) {
		if (num == 0) {
			return CH_NUM[0];
		}
		// Digits are read from the most significant one; unit is the digit's position counted from
		// the right, which indexes CH_UNIT. Values above 9999 or below 0 throw, because the unit
		// or digit index leaves the arrays.
		String digits = String.valueOf(num);
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			int unit = digits.length() - 1 - i;
			// Zeros only set a pending flag. One 零 is written before the next nonzero digit, and
			// only if something came before it, so runs of zeros collapse and trailing zeros
			// disappear: 1005 becomes 一千零五 and 1200 becomes 一千二百.
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero && sb.length() > 0) {
				sb.append(CH_NUM[0]);
			}
			zero = false;
			// A leading 一 before 十 is dropped only when it is the first digit written, so 12 gives
			// 十二 but 112 gives 一百一十二.
			if (!(d == 1 && unit == 1 && sb.length() == 0)) {
				sb.append(CH_NUM[d]);
			}
			sb.append(CH_UNIT[unit]);
		}
		return sb.toString();
	}
}
