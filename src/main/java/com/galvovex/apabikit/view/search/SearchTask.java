/*
 * Runs the searcher on an AsyncTask worker and reports back to SearchDelegate. onPreExecute shows
 * a cancellable progress dialog. doInBackground holds EpubReflowView.lock and calls advanceSearch
 * in a loop until there is a match, the searcher finishes, or the task is stopped. onPostExecute
 * dismisses the dialog, clears the searching flag and passes the outcome to onSearchFinished
 * unless skipNextResult is set.
 */
package com.galvovex.apabikit.view.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.apabikit.view.epub.EpubReflowView;

class SearchTask extends AsyncTask{

	final SearchDelegate owner;
	private ProgressDialog progressDialog = null;
	/**
	 * Cleared by onCancelled so that runSearch can tell a cancellation from its other exits.
	 */
	private volatile boolean running = true;
	
	SearchTask(SearchDelegate owner){
		this.owner = owner;
	}
	
	/**
	 * While holding the lock, no other code that synchronizes on EpubReflowView.lock runs
	 * alongside the search. Each loop pass publishes a progress message, then takes one
	 * advanceSearch step. If that step neither matches nor finishes the searcher, the loop runs
	 * again.
	 */
	protected SearchOutcome runSearch(Void... params){
		synchronized (EpubReflowView.lock) {
			if(owner.searcher != null){
				for(;;){
					if(!running || isCancelled()){
						break;
					}
					publishProgress(new String[]{owner.context.getString(R.string.dadadada)});
					if(owner.searcher.advanceSearch()){
						return  SearchOutcome.FOUND;
					}else if(owner.searcher.isFinished()){
						// A finished searcher with no results means nothing matched. Otherwise
						// earlier matches exist and only the end was reached.
						if(owner.searcher.isEmpty()){
							return  SearchOutcome.NOT_FOUND;
						}else{
							return SearchOutcome.END_REACHED;
						}
					}
				}
			}else{
				AppLog.error("FixedflowSearchDelegate","null searcher!");
				return SearchOutcome.ERROR;
			}
		}
		
		// The loop exits by break only when running is false or the task is cancelled.
		if(!running){
			return SearchOutcome.CANCELLED;
		}else{
			return SearchOutcome.ERROR;
		}
	}
	
	/**
	 * Runs on the UI thread after a normal finish. If the delegate's finishSearch set
	 * skipNextResult, the outcome is dropped and the flag is reset so that later results show
	 * again.
	 */
	protected void finishSearch(SearchOutcome result){
		super.onPostExecute(result);
		progressDialog.dismiss();
		owner.setSearching(false);
		if(owner.skipNextResult){
			owner.skipNextResult = false;
		}else{
			owner.onSearchFinished(result);
		}
	}
	
	protected void updateProgressMessage(String... message){
		progressDialog.setMessage(message[0]);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return runSearch((Void[]) params);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so the searching flag must
	 * also be cleared here, or every later search would be refused.
	 */
	@Override
	protected void onCancelled() {
		this.running = false;
		owner.setSearching(false);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		finishSearch((SearchOutcome)result);
	}

	/**
	 * Runs before doInBackground, so progressDialog exists before any progress update or
	 * finishSearch uses it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(owner.context);
		progressDialog.setOnCancelListener(new CancelSearchListener(this));
		progressDialog.setIcon(android.R.drawable.ic_popup_sync);
		CharSequence message = owner.context.getText(R.string.search_message_while_searching);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgressMessage((String[])values);
	}
}
