/*
 * Shows a book's table of contents and sends the entry the reader picks back to the host activity
 * as an activity result. All input comes from the host activity's intent extras: the catalog tree,
 * the file type that picks page or chapter labels, the entry number to mark, and whether the
 * catalog may be extracted on demand. When extraction is allowed, one button starts, cancels or
 * clears a catalog task run by the shared scene. The task reports back through onCatalogStart,
 * onUpdate, onCatalogResult and onCatalogEnd, which drive the progress views and refill the
 * adapter. The catalogStart and catalogProgressVisible flags are shared by the button, these
 * callbacks and onDestroy.
 */
package com.welmerex.kcool.reading.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.util.ApplicationUtil;
import com.welmerex.kcool.reading.util.TextAutoFitter;
import com.welmerex.kcool.reading.view.catalog.CatalogActivity;
import com.welmerex.kcool.reading.view.catalog.CatalogAdapter;
import com.welmerex.kcool.reading.view.catalog.CatalogDelegate;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.PositionData;

import java.io.Serializable;

public class Home1Fra extends BaseFragment implements OnClickListener ,CatalogDelegate , CatalogCallback{
	private CatalogData catalogData;
	private TextView titleV;
	private ListView catalogLv;
	private CatalogAdapter catalogApt;
	private ApabiKitScene scene;
	/**
	 * True only when the "HasExtract" extra is set; only then are the scene fetched and the
	 * extract button and progress views wired.
	 */
	private boolean hasExtract;
	/**
	 * True between onCatalogStart and onCatalogEnd, so onDestroy knows whether a catalog task must
	 * still be cancelled.
	 */
	private boolean catalogStart;
	/**
	 * Follows the loading layout's visibility; the extract button takes a visible indicator to
	 * mean a task is running, so a click then cancels it.
	 */
	private boolean catalogProgressVisible;
	private LinearLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	private Button operateBtn;
    private int fileType;
    private static  String tag =CatalogActivity.class.getName(); 
    
    public static  String FRAGMENT_TAG =Home1Fra.class.getSimpleName();
    
    private FrameLayout kcool_back_layout;
    /**
     * Root view inflated in onCreateView; the init helpers find their widgets through it, so they
     * work only after inflation.
     */
    View v;
    
    
    
	public Home1Fra(){

	}
	
	
	/**
	 * Entry number from the "currentNum" extra, handed to invalidateParent each time the adapter
	 * gets a new source.
	 */
	int currentNum=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 v=inflater.inflate(R.layout.index_1, null);
		 String prefixContent = null;
	     String suffixContent = null;
		 super.onCreate(savedInstanceState);
		 
		 kcool_back_layout = (FrameLayout)v.findViewById(R.id.kcool_back_layout);
			kcool_back_layout.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		 
		 
		 Button button_back = (Button) v.findViewById(R.id.button_back);
			button_back.setOnClickListener(new OnClickListener() {				
				public void onClick(View v) { 
					// The back button leaves only when there is no adapter or it reports no
					// parent; otherwise this listener does nothing.
					if(catalogApt == null || catalogApt.hasParent() == false){
						backToReadingWithOldPos();
					}
				}
			});
			// Must run before the lines below, which read catalogData, hasExtract, fileType and
			// currentNum as it fills them.
			getExtra();
			if(hasExtract){
				initExtractCatalogView();
			}
			catalogLv = (ListView)v.findViewById(R.id.view_catalog_list);
			titleV = (TextView)v.findViewById(R.id.view_catalog_title);

		   // Picks the label text for entry numbers: types 2 and 3 get page strings, 4 gets
		   // chapter strings, and any other type (say 1) leaves both null.
		   switch (fileType){
	        case 2:
	        case 3:
	            prefixContent = getResources().getString(R.string.front_page_number_text);
	            suffixContent = getResources().getString(R.string.symbol_page);
	            break;
	        case 4:
	            prefixContent = getResources().getString(R.string.front_chapter_number_text);
	            suffixContent = getResources().getString(R.string.symbol_chapter);
	            break;
	        default:
	            break;  
	        }
		   
			catalogApt = new CatalogAdapter(getActivity(), this,getActivity().getWindowManager(),prefixContent,suffixContent,catalogLv);
			catalogLv.setAdapter(catalogApt);
			// With no catalog extra the adapter gets a null source and the list starts empty.
			catalogApt.setSource(catalogData == null ? null : catalogData.getChildren());
			catalogApt.invalidateParent(currentNum);
			Log.i("reading", "title:"+currentNum);
		return v;
	}
	@Override
	public void onClick(View v) {
		
	}
	private void initExtractCatalogView(){
		initExtractCatalogButton();
		initExtarctCatalogProgress();
	}
	private void initExtractCatalogButton(){
		operateBtn = (Button)v.findViewById(R.id.btn_operate_catalog);
		operateBtn.setVisibility(View.VISIBLE);
		// The button reads "clear" when a catalog came with the intent; otherwise it keeps the
		// layout's own text.
		if(catalogData !=null){
			operateBtn.setText(R.string.clear_catalog);
		}
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order: a running task is cancelled, else an existing catalog
				// is cleared, else extraction starts; the label always names the next action, and
				// the last branch runs only when there is no adapter.
				if(scene != null){
					if(loadingProgress != null && catalogProgressVisible == true){
						scene.cancleCatalogTask();
						operateBtn.setText(R.string.extract_catalog);
					}else if(catalogApt != null && catalogApt.hasCatalogData()){
						cleanCatalog();
						operateBtn.setText(R.string.extract_catalog);
					}else if(catalogApt != null  && catalogApt.hasCatalogData() == false){
						scene.startCatalogTask(Home1Fra.this);
						operateBtn.setText(R.string.clear_catalog);
					}else{
						operateBtn.setText(R.string.extract_catalog);
					}
				}
			}
		};
		operateBtn.setOnClickListener(listener);
	}
	private void cleanCatalog(){
		// Only the adapter is emptied; the catalogData field keeps the old tree.
		catalogApt.setSource(null);
		catalogApt.notifyDataSetChanged();
	}
	private void initExtarctCatalogProgress(){
		loadingLayout = (LinearLayout)v.findViewById(R.id.loading_indicator);
		loadingText = (TextView)loadingLayout.findViewById(R.id.loading_text);
		loadingProgress = (ProgressBar)loadingLayout.findViewById(R.id.loading_progress);
	}
	private void  getExtra(){
		Serializable objData = getActivity().getIntent().getExtras().getSerializable("CatalogData");
		// The instanceof check guards the cast; any other type leaves catalogData as it was.
		if(objData != null && objData instanceof CatalogData){
			catalogData = (CatalogData) objData;
		}
		hasExtract = getActivity().getIntent().getExtras().getBoolean("HasExtract");
		fileType  =  getActivity().getIntent().getExtras().getInt("FileType");
		currentNum= getActivity().getIntent().getExtras().getInt("currentNum");
		if(hasExtract){
			scene = ApplicationUtil.getInstance().getScene();
		}
	}
	private void getBundleValue(){
		Bundle bundle = getArguments();
		if(bundle != null){
			Serializable objData = bundle.getSerializable("CatalogData");
			if(objData != null && objData instanceof CatalogData){
				catalogData = (CatalogData) objData;
			}
			hasExtract = bundle.getBoolean("HasExtract");
			fileType  =  bundle.getInt("FileType");
			currentNum= bundle.getInt("currentNum");
			if(hasExtract){
				scene = ApplicationUtil.getInstance().getScene();
			}
		}
	}
	private void backToReadingWithOldPos(){
		getActivity().setResult(ActivityCode.RESULTCODE_CATALOG_BACK2LASTSCENE, null);
		getActivity().finish();
	}
	 public void getReadyForCatalogOpen(PositionData pd) {
			// Returns only when pd is present and its index is above 0, so a position with index 0
			// leaves the screen open; otherwise it sets RESULTCODE_CATALOG_OPEN with the position
			// under "PositionData" and finishes.
			if( pd != null &&(pd ==null || pd.index > 0 )){
				/**
				 * 点击目录,回到前一个activity
				 */
				Intent intent = new Intent();
				intent.putExtra("PositionData", pd);
				getActivity().setResult(ActivityCode.RESULTCODE_CATALOG_OPEN, intent);
				getActivity().finish();
			}
		}
	    public void updateTitle(String title){
			if(titleV != null){
				if(title == null){
		    		titleV.setText(R.string.catalog_title);	
		    	}else{
		    		TextAutoFitter helper = new TextAutoFitter();
		    		// The title is shortened by TextAutoFitter to fit the view's width and text
		    		// size; if the fitter fails to init, the full title is set and invalidate is
		    		// skipped.
		    		if(helper.init(titleV.getWidth(), titleV.getTextSize()) == false){
		    			titleV.setText(title);
		    			return;
		    		}
		    		String fitStr = helper.getFitStr(title);
		    		titleV.setText(fitStr);
		    	}
				titleV.invalidate();
			}
	    }
	    public void onUpdate(float percent){
			if(loadingProgress != null && loadingText != null){
				// The fraction becomes a truncated percentage, e.g. 0.375 gives 37 and the text
				// "37%".
				int pCent = (int)(percent*100f);
				loadingProgress.setProgress(pCent);
				loadingText.setText(new StringBuilder(String.valueOf(pCent)).append("%").toString());
			}
			
		}
		
		public void onCatalogStart(){
			catalogStart = true;
			if(loadingLayout != null){
				loadingLayout.setVisibility(View.VISIBLE);
				catalogProgressVisible = true;
			}
		};
		public void onCatalogEnd(){
			catalogStart = false;
			if(loadingLayout != null){
				loadingLayout.setVisibility(View.GONE);
				catalogProgressVisible = false;
			}
			
		};
		public void onCatalogResult(CatalogData catalogData){
			// A new result replaces the tree, and currentNum is marked again, because the
			// adapter's source is swapped.
			this.catalogData = catalogData;
			catalogApt.setSource(catalogData == null ? null : catalogData.getChildren());
			catalogApt.invalidateParent(currentNum);
			Log.i("reading11",currentNum+"");
			catalogApt.notifyDataSetChanged();
		};
		
		@Override
		public void onDestroy() {
			// A task still running is cancelled when the fragment goes away.
			if(catalogStart == true  && scene != null){
				scene.cancleCatalogTask();
			}
			super.onDestroy();
		}
	
}
