/*
 * Runs the searcher off the UI thread while a progress dialog is shown. onPreExecute opens the
 * dialog, and cancelling the dialog cancels the task. doInBackground fetches more results until a
 * hit arrives, the search ends or the task stops. onPostExecute dismisses the dialog, clears the
 * owner's searching flag and passes the outcome to the owner. The task must be created and
 * executed on the UI thread, since onPreExecute builds a dialog from the owner's context.
 */
package com.galvovex.apabikit.view.fixedflow3;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.welmerex.kcool.R;
import com.galvovex.apabikit.util.AppLog;

class SearchTask extends AsyncTask<Void, String, SearchOutcome> {
	private ProgressDialog progressDialog;
	final SearchDelegate owner;
	private volatile boolean running;
	private long pagesLeft;

	SearchTask(SearchDelegate owner) {
		super();

		this.progressDialog = null;
		this.owner = owner;
		this.running = true;
		this.pagesLeft = 0;
	}

	/**
	 * Each pass checks for a stop first: running cleared by onCancelled gives CANCELLED, and
	 * cancellation alone gives ERROR. While pagesLeft is positive it publishes a progress line
	 * with the searcher's current page and pagesLeft. A fetch that yields results returns FOUND;
	 * if the search ends first, an empty searcher gives NOT_FOUND and otherwise END_REACHED.
	 */
	protected SearchOutcome searchInBackground(Void... params) {
		if (owner.searcher == null) {
			AppLog.warn("FixedflowSearchDelegate", "null searcher!");
			return SearchOutcome.ERROR;
		}
		do {
			if (!this.running || isCancelled()) {
				return (!this.running ? SearchOutcome.CANCELLED
						: SearchOutcome.ERROR);
			}
			
			if (this.pagesLeft > 0) {
				String msg = new StringBuilder(String.valueOf(owner.context
						.getString(R.string.dadadada)))
						.append(owner.context.getString(R.string.left_bracket))
						.append(String.valueOf(owner.searcher.getCurrentPage()))
						.append(owner.context.getString(R.string.space_separator_space))
						.append(String.valueOf(pagesLeft))
						.append(owner.context.getString(R.string.right_bracket))
						.toString();
				this.publishProgress(msg);
			}
			
			if (owner.searcher.fetchMore()) {
				return SearchOutcome.FOUND;
			}
		} while (!owner.searcher.isSearchEnded());
				
		return owner.searcher.isEmpty() ? SearchOutcome.NOT_FOUND : SearchOutcome.END_REACHED;
	}

	protected void handleResult(SearchOutcome outcome) {
		super.onPostExecute(outcome);
		this.progressDialog.dismiss();
		owner.setSearching(false);
		owner.handleOutcome(outcome);
	}

	protected void updateMessage(String... values) {
		progressDialog.setMessage(values[0]);
	}

	@Override
	protected SearchOutcome doInBackground(Void... params) {
		return searchInBackground(params);
	}

	/**
	 * Clears running so the loop returns on its next check, and frees the owner for another
	 * search; after cancellation onPostExecute does not run, so the owner's handleOutcome is
	 * skipped.
	 */
	@Override
	protected void onCancelled() {
		this.running = false;
		owner.setSearching(false);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(SearchOutcome outcome) {
		handleResult(outcome);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(owner.context);
		progressDialog.setOnCancelListener(new SearchCancelListener(this));
		progressDialog.setIcon(android.R.drawable.ic_popup_sync);
		progressDialog.setMessage(owner.context.getText(
				R.string.search_message_while_searching));
		progressDialog.show();
		// Read after the dialog is shown, and used only as the count in progress messages.
		pagesLeft = owner.document.getResultCount();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		updateMessage(values);
	}
}
