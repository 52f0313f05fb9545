/*
 * Runs a go-to-page dialog whose page data, titles and navigation come from a GotoViewCaller. show
 * builds the dialog and init fills it: a zero-based seek bar maps to pages counted from one, an
 * edit box accepts a typed page on Enter, and both end in caller.gotoPage. The divide button
 * toggles page division through caller.dividePage and caller.cancleDividePage, and the caller
 * reports back through onUpdateProgress, onParseFinshed and onDivideFailed. isDividePageing,
 * doDivide and showDivideBtn decide which views appear each time init runs, and show must run
 * first because the other methods use the views it looks up.
 */
package com.welmerex.kcool.reading.reading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.kcool.R;

import java.text.DecimalFormat;

public class GotoView {
	private AlertDialog mGotoPageDlg;
	private SeekBar mGotoPageSeekBar = null;
	private GotoViewCaller caller = null;
	private RelativeLayout gotoPageDlgview = null;
	private EditText curPageContent = null;
	private TextView curChapter = null;
	private TextView pageTotalCount = null;
	private TextView curPagePercent = null;
	private ProgressBar progressBar = null;
	private View pageTipsContainer = null;
	private TextView divideingTips = null;
	private Button dividePage = null;
	private Button cancle = null;
	/**
	 * True while division is in progress; it selects the cancel path of the divide button and the
	 * progress layout in init.
	 */
	private boolean isDividePageing = false;
	private boolean doDivide = true;
	private boolean showDivideBtn = false;
	/**
	 * Last page picked on the seek bar or returned by cancelling division; init is rerun from this
	 * page.
	 */
	private int curPage = 0;
	
	public GotoView() {
		mGotoPageDlg = null;
	}

	/**
	 * Each call builds a new dialog and view and replaces every view reference held in the fields.
	 */
	public void show(GotoViewCaller caller, int startPage) {
		this.caller = caller;
		mGotoPageDlg = new AlertDialog.Builder(caller.getContext()).create();
		gotoPageDlgview = (RelativeLayout) caller.getLayoutInflater().inflate(R.layout.view_cebx_goto_page, null);
		curPageContent = (EditText)gotoPageDlgview.findViewById(R.id.current_page_content);
		curChapter = (TextView)gotoPageDlgview.findViewById(R.id.current_chapter_content);
		pageTotalCount = (TextView)gotoPageDlgview.findViewById(R.id.total_page_content);
		curPagePercent = (TextView)gotoPageDlgview.findViewById(R.id.current_percent_content);
		progressBar = (ProgressBar)gotoPageDlgview.findViewById(R.id.progressbar_prosessor);
		pageTipsContainer = gotoPageDlgview.findViewById(R.id.page_tips_container);
		divideingTips = (TextView)gotoPageDlgview.findViewById(R.id.divideing_tips);
		dividePage = (Button)gotoPageDlgview.findViewById(R.id.divide_page);
		cancle = (Button)gotoPageDlgview.findViewById(R.id.cancel);
		curPage = startPage;
		init(startPage);
		mGotoPageDlg.show();
	}
	
	/**
	 * Runs again from the divide button, onParseFinshed and onDivideFailed on the same view,
	 * resetting the texts and replacing the earlier listeners each time.
	 */
	private void init(final int startPage){
		int curPage = startPage;
		String strCurPage = (String.valueOf(curPage));
		final int pageCount=caller.getPageCount();
		String strPageCount = String.valueOf(pageCount);
		curChapter.setText(getShortenedTitle(curPage));
		pageTotalCount.setText(strPageCount);
		curPagePercent.setText(getCurrentPercent(curPage));
		
		curPageContent.setText(strCurPage);
		mGotoPageSeekBar = (SeekBar)gotoPageDlgview.findViewById(R.id.gotopage_seekbar);
		// Seek positions 0 to pageCount-1 stand for pages 1 to pageCount: with 200 pages the max
		// is 199, and page 50 sits at position 49.
		mGotoPageSeekBar.setMax(pageCount-1);
		mGotoPageSeekBar.setProgress(curPage-1);
		// With division off, the plain seek layout with the divide button is shown.
		if(!doDivide){
			pageTipsContainer.setVisibility(View.GONE);
			curPagePercent.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			mGotoPageSeekBar.setVisibility(View.VISIBLE);
			dividePage.setVisibility(View.VISIBLE);
		}
		mGotoPageSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Converts back to a one-based page; an out-of-range value gets a toast, yet
				// onStopTracking is still called with the shown text.
				Integer nPregress=seekBar.getProgress();
				nPregress=nPregress+1;
				if(nPregress>pageCount || nPregress==0){
					Toast.makeText(caller.getContext(), "error", Toast.LENGTH_SHORT).show();
				}
				curPageContent.setText(String.valueOf(nPregress));
				curChapter.setText(getShortenedTitle(nPregress));
				curPagePercent.setText(getCurrentPercent(nPregress));
				onStopTracking();
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Runs on each move, including setProgress calls from init, and records the page
				// in curPage so a later init starts there.
				curPageContent.setText(String.valueOf(progress+1));
				curChapter.setText(getShortenedTitle(progress+1));
				curPagePercent.setText(getCurrentPercent(progress+1));
				GotoView.this.curPage = progress+1;
			}
		});
		
		final Context context = caller.getContext();
		mGotoPageDlg.setTitle(R.string.dlg_gotopage_title);
		mGotoPageDlg.setView(gotoPageDlgview);
		// While division runs, init keeps the progress layout instead of the seek bar.
		if(isDividePageing){
			updateTipsView(false);
		}
		
		dividePage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling: the caller returns the page to show, both flags are cleared, and
				// init rebuilds the normal layout at that page. Starting: the flags are set before
				// init so it builds the progress layout, then the caller begins dividing.
				if(isDividePageing){
					 
					GotoView.this.curPage = GotoView.this.caller.cancleDividePage();
					isDividePageing = false;
					doDivide = false;
					init(GotoView.this.curPage);
					dividePage.setText(GotoView.this.caller.getContext().getText(R.string.divide_do));
					divideingTips.setVisibility(View.GONE);
				}else{
					doDivide = true;
					isDividePageing = true;
					init(GotoView.this.curPage);
					
					curPageContent.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					mGotoPageSeekBar.setVisibility(View.GONE);
					
					updateTipsView(false);
					GotoView.this.caller.dividePage();
				}
			}
		});
		
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGotoPageDlg.dismiss();
			}
		});
		
		// This is the same view as curPageContent.
		EditText gotoPageText =(EditText) gotoPageDlgview.findViewById(R.id.current_page_content);
		gotoPageText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bKeyUsed = false;
				if (v.getId() == R.id.current_page_content){
					// Acts only on Enter key-down. The dialog is dismissed before the text is
					// checked, so any error toast appears after it closes.
					if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
						String curPagetext = curPageContent.getText().toString();
						mGotoPageDlg.dismiss();
						if (null != curPagetext && curPagetext.length() > 0) {
							Integer destPage = Integer.valueOf(curPagetext);
							// Typed pages are accepted from 1 to pageCount.
							if (destPage > pageCount || destPage <= 0) {
								Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
							} else {
								caller.gotoPage(destPage);
							}
						} else {
							Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
						}
						bKeyUsed = true;
					}
				}

				return bKeyUsed;
			}
	    });
	}
	
	/**
	 * Jumps to the page shown in the edit box and leaves the dialog open; values from 0 to
	 * getPageCount() are passed on, and anything else gets a toast.
	 */
	protected void onStopTracking() {
		Context context = caller.getContext();
		String curPagetext = curPageContent.getText().toString();
		if (null != curPagetext && curPagetext.length() > 0) {
			Integer destPageNo = Integer.valueOf(curPagetext);
			if (destPageNo > caller.getPageCount() || destPageNo < 0) {
				Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
			} else {
				caller.gotoPage(destPageNo);
			}
		} else {
			Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	/**
	 * Null or empty titles become "". When the default encoding takes more bytes than characters,
	 * any title over 13 characters keeps 12 and gets the suspension string. Otherwise the cut
	 * comes after 26 characters: a 30-character ASCII title keeps 25.
	 */
	private String getShortenedTitle(int pageNo) {
		String strChapter = caller.getTitleForPageNo(pageNo);
		if (null == strChapter || 0 == strChapter.length()){
			strChapter = "";
		} else {
			Context context = caller.getContext();
			// Multi-byte titles are cut shorter than single-byte ones
			if (strChapter.getBytes().length > strChapter.length()) {
				if (strChapter.length() > 13) {
					strChapter = strChapter.substring(0, 12) + context.getString(R.string.suspention_points);
				}
			} else {
				if (strChapter.length() > 26) {
					strChapter = strChapter.substring(0, 25) + context.getString(R.string.suspention_points);
				}
			}
		}
		return strChapter;
	}
	
	/**
	 * Returns null when there are no pages. Otherwise page 3 of 8 gives 3*100/8.0 = 37.50, wrapped
	 * in the prefix and tail strings.
	 */
	private String getCurrentPercent(int curPage) {
		int pageNum = curPage;
		String result = null;
		DecimalFormat decFormat = new DecimalFormat("0.00");
		int pageCount = caller.getPageCount();
		if (0 == pageCount) {
			return result;
		}
		float percent = pageNum * 100 / (float)pageCount;
		result = decFormat.format(percent).toString();
		Context context = caller.getContext();
		result = context.getString(R.string.current_percent_content) + result + context.getString(R.string.current_percent_content_tail);
		return result;
	}

	/**
	 * Does nothing before show has created the seek bar; landscape gets less vertical padding.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (mGotoPageSeekBar == null || null == newConfig) {
			return;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mGotoPageSeekBar.setPadding(15, 5, 15, 5);
		} else {
			mGotoPageSeekBar.setPadding(15, 15, 15, 15);
		}
		mGotoPageSeekBar.refreshDrawableState();
	}
	
	/**
	 * True shows the finished layout: tips container and seek bar, with the divide button, percent
	 * and progress bar hidden. False shows the running layout: tips text and progress bar, with
	 * the divide button shown as cancel only when showDivideBtn is set.
	 */
	private void updateTipsView(boolean isParseFinished){
		
		if(isParseFinished){
			divideingTips.setVisibility(View.GONE);
			pageTipsContainer.setVisibility(View.VISIBLE);
			dividePage.setVisibility(View.GONE);
			curPagePercent.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			mGotoPageSeekBar.setVisibility(View.VISIBLE);
		}else{
			divideingTips.setVisibility(View.VISIBLE);
			pageTipsContainer.setVisibility(View.GONE);
			curPagePercent.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			mGotoPageSeekBar.setVisibility(View.GONE);
			if(isShowDivideBtn()){
				dividePage.setVisibility(View.VISIBLE);
				dividePage.setText(caller.getContext().getText(R.string.divide_cancle));
			}
		}
		
		
	}
	
	/**
	 * Does nothing before show; otherwise rebuilds at the given page and switches to the finished
	 * layout.
	 */
	public void onParseFinshed(long curPageNum){
		if(null!= progressBar && null!=mGotoPageSeekBar){
			init((int)curPageNum);
			progressBar.setVisibility(View.GONE);
			mGotoPageSeekBar.setVisibility(View.VISIBLE);
			dividePage.setEnabled(true);
			updateTipsView(true);
		}
	}
	
	/**
	 * Switches to the running layout if the progress bar is hidden, then scales the ratio to
	 * 0–10000: page 25 of 200 gives 1250.
	 */
	public void onUpdateProgress(long pageNum,long totalNum){
		if(progressBar.getVisibility()==View.GONE){
			updateTipsView(false);
		}
	    mGotoPageSeekBar= (SeekBar)gotoPageDlgview.findViewById(R.id.gotopage_seekbar);
		progressBar = (ProgressBar)gotoPageDlgview.findViewById(R.id.progressbar_prosessor);
		int progress = (int)(((float)pageNum/totalNum)*10000);
		progressBar.setProgress(progress);
	}
	
	public void setParseing(boolean isDividePageing){
		this.isDividePageing=isDividePageing;
	}

	public void setDoDivide(boolean doDivide) {
		this.doDivide = doDivide;
	}

	public void setShowDivideBtn(boolean showDivideBtn) {
		this.showDivideBtn = showDivideBtn;
	}

	public boolean isShowDivideBtn() {
		return showDivideBtn;
	}
	
	/**
	 * The same reset as cancelling from the divide button, started by the caller and only while
	 * division runs.
	 */
	public void onDivideFailed(){
		if(isDividePageing){
			curPage = caller.cancleDividePage();
			isDividePageing = false;
			doDivide = false;
			init(curPage);
			dividePage.setText(this.caller.getContext().getText(R.string.divide_do));
			divideingTips.setVisibility(View.GONE);
		}
	
	}
}
