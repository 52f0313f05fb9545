/*
 * Base AsyncTask for splitting content into pages. doInBackground delegates to dividePages, which
 * here returns 0 without doing any work. cancel sets the stopped flag that isStopped reads; it is
 * a separate method from AsyncTask's cancel(boolean) and does not call it. The updater, listener,
 * page count, pages and progress bounds are fields for subclasses, and onStatus and onStatusDetail
 * are empty hooks.
 */
package com.galvovex.apabikit.view;

import android.os.AsyncTask;

import com.galvovex.apabikit.def.DividePageUpdater;

import java.util.List;

public class DividePageTask extends AsyncTask<Void,Integer,Integer> {
    protected Boolean stopped = false;
    protected boolean updating = false;
    protected DividePageUpdater updater = null;
    protected int pageCount = 0;
    protected List pages = null;
    protected float maxProgress;
    protected float minProgress;
    protected Integer dividePages(Void... params){
        return 0;
    }
    public void cancel(){
        synchronized (stopped) {
            stopped = true;
        }
    }
    public void setUpdater(DividePageUpdater updater){
        this.updater = updater;
    }
    public void setListener(DividePageListener listener){
        this.listener = listener;
    }
    protected DividePageListener listener = null;

    public void onStatus(String status){
    }

    public void onStatusDetail(String resKey, String key, String arg){
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public synchronized boolean  isStopped(){
        synchronized (stopped) {
            return stopped;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return dividePages(params);
    }
}
