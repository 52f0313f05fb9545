/*
 * Shows a full-screen catalog list for the reader and returns the chosen entry to the launching
 * activity as a result. onCreate reads the intent extras first: an optional CatalogData tree, a
 * flag allowing extraction, and a file-type number. It then builds a CatalogAdapter over the
 * tree's children. When extraction is allowed, the operate button starts or cancels a catalog task
 * on the shared ApabiKitScene. This activity, as the CatalogCallback, receives the progress,
 * start, end and result calls that drive the loading indicator and refill the adapter, while the
 * adapter calls back through CatalogDelegate to open an entry or change the title.
 */
package com.welmerex.kcool.reading.view.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.kcool.R;
import com.welmerex.kcool.reading.common.ActivityCode;
import com.welmerex.kcool.reading.util.ApplicationUtil;
import com.welmerex.kcool.reading.util.TextAutoFitter;
import com.galvovex.apabikit.ApabiKitScene;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.PositionData;

import java.io.Serializable;

public class CatalogActivity extends Activity implements CatalogDelegate, CatalogCallback {
    private static String tag = CatalogActivity.class.getName();
    private ListView catalogLv;
    private CatalogAdapter catalogApt;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private TextView titleV;

    /**
     * True between onCatalogStart and onCatalogEnd; onDestroy relies on it to cancel a task that
     * has started but not ended.
     */
    private boolean catalogStart;
    /**
     * Set only when the loading layout exists and is shown; the operate button reads it as a
     * running task and cancels rather than clearing or starting.
     */
    private boolean catalogProgressVisible;

    private ApabiKitScene scene;
    private CatalogData catalogData;
    private Button operateBtn;
    /**
     * Read from the "HasExtract" extra; when false, scene stays null and the operate button and
     * loading views are never wired.
     */
    private boolean hasExtract;
    private int fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout catalogLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_catalog, null);
        setContentView(catalogLayout);

        Button backBtn = (Button) findViewById(R.id.button_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes with the back-to-last-scene result when no adapter exists yet or the
                // adapter is at the top level; when hasParent is true the press does nothing.
                if (catalogApt == null) {
                    backToReadingWithOldPos();
                } else if (catalogApt != null && !catalogApt.hasParent()) {
                    backToReadingWithOldPos();
                }
            }
        });

        // Must run first, because hasExtract, scene, catalogData and fileType are all read below.
        getExtra();
        if (hasExtract) {
            initExtractCatalogView();
        }

        catalogLv = (ListView) findViewById(R.id.view_catalog_list);
        titleV = (TextView) findViewById(R.id.view_catalog_title);

        String prefixContent = null;
        String suffixContent = null;
        // fileType 2 or 3 selects the page-number affixes and 4 the chapter ones; any other value
        // leaves both null, so the adapter writes empty descriptions.
        switch (fileType) {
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

        catalogApt = new CatalogAdapter(getApplicationContext(),
                this, getWindowManager(), prefixContent,
                suffixContent, catalogLv);
        catalogLv.setAdapter(catalogApt);
        // setSource flattens the root's children one level; a missing tree gives an empty list.
        catalogApt.setSource(catalogData == null ? null : catalogData.getChildren());
    }

    private void initExtractCatalogView() {
        initExtractCatalogButton();
        initExtarctCatalogProgress();
    }

    private void initExtractCatalogButton() {
        operateBtn = (Button) this.findViewById(R.id.btn_operate_catalog);
        operateBtn.setVisibility(View.VISIBLE);
        // A tree already supplied means there is data to clear, so the label starts at the clear
        // text.
        if (catalogData != null) {
            operateBtn.setText(R.string.clear_catalog);
        }
        operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: a visible progress indicator means a task is running, so it is
                // cancelled before the data checks; otherwise existing data is cleared, and only
                // an empty list starts a new task with this activity as callback.
                if (scene != null) {
                    if (loadingProgress != null && catalogProgressVisible) {
                        scene.cancleCatalogTask();
                        operateBtn.setText(R.string.extract_catalog);
                    } else if (catalogApt != null && catalogApt.hasCatalogData()) {
                        cleanCatalog();
                        operateBtn.setText(R.string.extract_catalog);
                    } else if (catalogApt != null && !catalogApt.hasCatalogData()) {
                        scene.startCatalogTask(CatalogActivity.this);
                        operateBtn.setText(R.string.clear_catalog);
                    } else {
                        operateBtn.setText(R.string.extract_catalog);
                    }
                }
            }
        });
    }

    /**
     * setSource(null) leaves the adapter's items null, so getCount returns 0, and the notify
     * redraws an empty list.
     */
    private void cleanCatalog() {
        catalogApt.setSource(null);
        catalogApt.notifyDataSetChanged();
    }

    private void initExtarctCatalogProgress() {
        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_indicator);
        loadingText = (TextView) loadingLayout.findViewById(R.id.loading_text);
        loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
    }

    private void getExtra() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        Serializable serializableExtra = getIntent().getExtras().getSerializable("CatalogData");
        // A value of any other type is ignored, leaving catalogData null.
        if (serializableExtra != null && serializableExtra instanceof CatalogData) {
            catalogData = (CatalogData) serializableExtra;
        }
        hasExtract = getIntent().getExtras().getBoolean("HasExtract");
        fileType = getIntent().getExtras().getInt("FileType");
        if (hasExtract) {
            // The scene comes from the ApplicationUtil singleton and is fetched only when
            // extraction is allowed.
            scene = ApplicationUtil.getInstance().getScene();
        }
    }

    private void backToReadingWithOldPos() {
        setResult(ActivityCode.RESULTCODE_CATALOG_BACK2LASTSCENE, null);
        finish();
    }

    @Override
    public void getReadyForCatalogOpen(PositionData pos) {
        if (pos != null) {
            // Only a positive index finishes the activity with RESULTCODE_CATALOG_OPEN and the
            // position in the "PositionData" extra; an index of 0 or below leaves the activity
            // open.
            if (pos == null || pos.index > 0) {
                Intent intent = new Intent();
                intent.putExtra("PositionData", pos);
                setResult(ActivityCode.RESULTCODE_CATALOG_OPEN, intent);
                finish();
            }
        }
    }

    @Override
    public void updateTitle(String title) {
        if (titleV != null) {
            if (title == null) {
                titleV.setText(R.string.catalog_title);
            } else {
                TextAutoFitter titleShowHelper = new TextAutoFitter();
                // If init returns false, the whole title is shown unshortened and the method
                // returns without invalidating.
                if (!titleShowHelper.init(titleV.getWidth(), titleV.getTextSize())) {
                    titleV.setText(title);
                    return;
                } else {
                    String realShow = titleShowHelper.getFitStr(title);
                    titleV.setText(realShow);
                }
            }
            titleV.invalidate();
        }
    }

    @Override
    public void onUpdate(float progress) {
        if (loadingProgress != null && loadingText != null) {
            // The float is scaled by 100 and truncated, so 0.375 gives 37, shown as "37%".
            int curProgress = (int) (progress * 100);
            loadingProgress.setProgress(curProgress);
            loadingText.setText(curProgress + "%");
        }
    }

    @Override
    public void onCatalogStart() {
        catalogStart = true;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            catalogProgressVisible = true;
        }
    }

    @Override
    public void onCatalogEnd() {
        catalogStart = false;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
            catalogProgressVisible = false;
        }
    }

    @Override
    public void onCatalogResult(CatalogData catalogData) {
        // The new tree replaces the old one and its children are flattened into the adapter; a
        // null result empties the list.
        this.catalogData = catalogData;
        catalogApt.setSource(catalogData == null ? null : catalogData.getChildren());
        catalogApt.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // A task that has started but not ended is cancelled on the scene before teardown.
        if (catalogStart) {
            if (scene != null) {
                scene.cancleCatalogTask();
            }
        }
        super.onDestroy();
    }
}
