/*
 * Shows one paged leaderboard of users, fetched from the server by a tag that picks which ranking
 * to request. The tag must be set before onActivityCreated, which sends the first request with the
 * loading view shown. After that, pull-down goes back to page one and pull-up asks for the next
 * page. Replies come back through a main-looper Handler that clears the list for page one, appends
 * the results and ends the refresh. Tapping a row opens that user's profile.
 */
package com.welmerex.ebookdrift;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.ebookdrift.event.ReqFindRankingList;
import com.welmerex.ebookdrift.event.RspFindRankingList;
import com.welmerex.kcool.R;
import com.welmerex.kcool.activity.MyFindUserInfoActivity;
import com.welmerex.kcool.http.HttpThread;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.reading.util.ListUtil;
import com.welmerex.kcool.util.ActivityUtil;
import com.welmerex.kcool.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DriftRankingFragment extends Fragment {
  private View baseView;
  private CTRefreshListView list_view;
  private LinearLayout load_view;
  private List<RankingInfo> datas = new ArrayList<RankingInfo>();
  private DriftRankingAdapter adapter;
  /**
   * These tag values go out with each request, and the adapter also uses them to pick the verb
   * shown before each count.
   */
  public static final String THE_BOOK = "1";
  public static final String SHAKE_THE_BOOK = "2";
  /**
   * Stays empty until setTag is called or a saved state restores it. With an empty tag,
   * onActivityCreated sends no request.
   */
  private String currentTag = "";
  /**
   * Page numbers are 1-based. Footer pulls raise the page number and are rolled back when they
   * fail or come back empty; size is the page length, sent as a string.
   */
  private int page = 1;
  private String size = "15";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    baseView =
        LayoutInflater.from(getActivity()).inflate(R.layout.drift_record_fragment, null);
    return baseView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The saved tag is used only when none was set, because a recreated fragment starts with an
    // empty tag and setTag may not run again.
    if (savedInstanceState != null && TextUtils.isEmpty(currentTag)) {
      currentTag = savedInstanceState.getString("currentTag", "");
    }
    initView();
    if (!TextUtils.isEmpty(currentTag)) {
      findRankingList(true);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("currentTag", currentTag);
  }

  private void initView() {
    list_view = (CTRefreshListView) baseView.findViewById(R.id.list_view);
    load_view =
        (LinearLayout) baseView.findViewById(R.id.load_view);
    adapter = new DriftRankingAdapter();
    list_view.setAdapter(adapter);

    list_view.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
      @Override
      public void OnHeaderRefresh() {
        // A pull-down always refetches from the first page, and the handler then replaces the list
        // instead of appending to it.
        page = 1;
        findRankingList(false);
      }
    });

    list_view.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
      @Override
      public void OnFooterRefresh() {
        page++;
        findRankingList(false);
      }
    });
  }

  /**
   * isLoad is true only for the first load, which shows the loading view, and false for pull
   * refreshes. When offline, a refresh rolls back the footer's page step (page 3 drops back to 2)
   * and closes the refresh indicator, while the first load just shows the toast.
   */
  private void findRankingList(boolean isLoad) {
    if (!ActivityUtil.isNetworkAvailable(getActivity())) {
      Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
      if (!isLoad) {
        if (page > 1) {
          page--;
        }
        list_view.onRefreshComplete();
      }
      return;
    }
    if (isLoad) {
      showLoadingDialog();
    }
    ReqFindRankingList req =
        new ReqFindRankingList(String.valueOf(page), size, currentTag);
    // HttpThread runs the request off the main thread and hands its reply to mHandler.
    HttpThread thread = new HttpThread(mHandler, req, getActivity());
    thread.start();
  }

  /**
   * The handler is bound to the main looper, so the list and view updates it makes run on the UI
   * thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    public void handleMessage(Message msg) {
      // The loading view is hidden for every message, including any that the switch does not
      // handle.
      load_view.setVisibility(View.GONE);
      switch (msg.what) {
        case ReqKCoolEvent.REQ_FINDRANKINGLIST:
          RspFindRankingList rsp = (RspFindRankingList) msg.obj;
          if (rsp.isValidResult()) {
            if (page == 1) {
              datas.clear();
            }
            // An empty later page means there is no more data, so the page steps back. For
            // example, if page 4 returns nothing, page goes back to 3 and the next pull-up asks
            // for page 4 again.
            if (ListUtil.isEmpty(rsp.getDatas()) && page > 1) {
              page--;
            }
            datas.addAll(rsp.getDatas());
            adapter.notifyDataSetChanged();
          } else {
            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
          }
          list_view.onRefreshComplete();
          break;
      }
    }
  };

  /**
   * This must be called before onActivityCreated for the first load to happen; onSaveInstanceState
   * keeps the value across recreation.
   */
  public void setTag(String tag) {
    currentTag = tag;
  }

  public void showLoadingDialog() {
    load_view.setVisibility(View.VISIBLE);
  }

  class DriftRankingAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return datas.size();
    }

    @Override
    public Object getItem(int position) {
      return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView =
            LayoutInflater.from(getActivity()).inflate(
                R.layout.drift_ranking_list_item, null);
        holder = new ViewHolder();
        holder.user_img = (ImageView) convertView.findViewById(R.id.user_img);
        holder.number_tv = (TextView) convertView.findViewById(R.id.number_tv);
        holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
        holder.ranking_img = (ImageView) convertView.findViewById(R.id.ranking_img);
        holder.ranking_tv = (TextView) convertView.findViewById(R.id.ranking_tv);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final RankingInfo info = (RankingInfo) getItem(position);
      ActivityUtil.setImageByUrlNotFillet(holder.user_img, info.FACEPATH,
          R.drawable.kcool_userface_default_xj);
      holder.user_name.setText(info.USERNAME);
      // The verb depends on the tag, and any other tag leaves it empty. The count is then wrapped
      // in an orange font tag and rendered through Html.fromHtml.
      String str = "";
      if (currentTag.equals(THE_BOOK)) {
        str = "漂出";
      } else if (currentTag.equals(SHAKE_THE_BOOK)) {
        str = "摇到";
      }
      holder.number_tv.setText(Html.fromHtml(str + "<font color='#f99d33'>" + info.BOOK + "</font>"
          + "本"));
      // Both rank views are hidden first because rows are recycled. The top three positions then
      // get medal images, and every other position gets "No." plus its 1-based place, so position
      // 3 shows "No.4".
      holder.ranking_img.setVisibility(View.GONE);
      holder.ranking_tv.setVisibility(View.GONE);
      if (position == 0) {
        holder.ranking_img.setVisibility(View.VISIBLE);
        holder.ranking_img.setImageResource(R.drawable.no1);
      } else if (position == 1) {
        holder.ranking_img.setVisibility(View.VISIBLE);
        holder.ranking_img.setImageResource(R.drawable.no2);
      } else if (position == 2) {
        holder.ranking_img.setVisibility(View.VISIBLE);
        holder.ranking_img.setImageResource(R.drawable.no3);
      } else {
        holder.ranking_tv.setVisibility(View.VISIBLE);
        holder.ranking_tv.setText("No." + (position + 1));
      }
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(v.getContext(), MyFindUserInfoActivity.class);
          intent.putExtra("friendId", info.USERID);
          startActivity(intent);
        }
      });
      return convertView;
    }

    class ViewHolder {
      ImageView user_img;
      TextView number_tv;;
      TextView user_name;
      ImageView ranking_img;
      TextView ranking_tv;
    }
  }
}
