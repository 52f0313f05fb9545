/*
 * Loads a catalog from a CatalogSource off the UI thread and publishes it through BaseReaderView's
 * static fields and the owner. doInBackground delegates to loadCatalog, which keeps the source's
 * catalog in a field. onPostExecute delegates to finishLoad, which sets BaseReaderView.catalogData
 * and rebuilds catalogList through the owner's collectCatalogEntries. It notifies the callback and
 * owner when a callback exists, then clears running and the owner's catalogTask reference.
 * setSource must come before execution, because loadCatalog dereferences source. setCallback also
 * creates the CatalogHandler that getHandler returns.
 */
package com.galvovex.apabikit.view;

import android.os.AsyncTask;
import android.os.Handler;

import com.galvovex.apabikit.catalog.CatalogSource;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;

import java.util.ArrayList;

class CatalogTask extends AsyncTask<Void, Integer, Void> {
    private CatalogSource source;
    private CatalogData catalog;
    private Handler handler;
    boolean running;
    CatalogCallback callback;
    int lastProgress = 0;
    final BaseReaderView owner;

    CatalogTask(BaseReaderView baseReaderView){
        super();
        this.owner = baseReaderView;
    }

    /**
     * onCatalogTaskStart runs only when a callback is set, matching onCatalogTaskFinish in finishLoad.
     */
    final void start(){
        this.running = true;
        if (this.callback != null)
            this.owner.onCatalogTaskStart();
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Runs on the background thread; the Void result is always null, and the catalog waits in a
     * field for finishLoad.
     */
    protected Void loadCatalog(Void... params){
        Void ret = null;
        this.catalog = this.source.getCatalog();
        return ret;
    }

    public void setSource(CatalogSource source) {
        this.source = source;
    }

    public void setCallback(CatalogCallback callback) {
        this.callback = callback;

        // A null callback creates no handler and leaves any earlier one in place.
        if (this.callback != null){
            this.handler = new CatalogHandler(this);
        }
    }
    protected void finishLoad(Void result) {
        BaseReaderView.catalogData = this.catalog;
        // A fresh list on each load, so entries from an earlier catalog are not carried over.
        BaseReaderView.catalogList = new ArrayList<>();
        this.owner.collectCatalogEntries(this.catalog, BaseReaderView.catalogList);

        if ( this.callback != null){
            this.callback.onCatalogResult(this.catalog);
            this.owner.onCatalogTaskFinish();
        }
        super.onPostExecute(result);

        this.running = false;
        // Drops the owner's reference to this task once the result has been handed out.
        this.owner.catalogTask = null;
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.loadCatalog(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        this.finishLoad(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.reportProgress(values);
    }
}
