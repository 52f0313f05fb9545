/*
 * Moves a ReflowView to a fixed page number off the UI thread. onPreExecute shows a progress
 * dialog that cannot be cancelled. doInBackground maps the top-left corner of the page to a flow
 * position, writes it into the view's start and end indices and sets the scroll offset to zero.
 * onPostExecute then dismisses the dialog, refreshes the layout, redraws on success and clears the
 * view's ready flag. The dialog field is set in onPreExecute and must exist before onPostExecute
 * dismisses it.
 */
package com.galvovex.apabikit.view.cebx;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.welmerex.kcool.R;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

class GotoPageTask extends AsyncTask<Integer, Integer, Integer> {
    GotoPageTask(ReflowView pageView) {
        this.pageView = pageView;
    }

    protected Integer loadPageInBackground(Integer... params) {
        int pageNum = params[0];
        // Returns -1 when the document has no structure layer and 0 otherwise; finishGoto redraws
        // only on 0.
        int bRtn = -1;
        CEBXStructureDocWrapper strucdoc = pageView.docWrapper.GetStructureDoc();
        if (strucdoc == null) {
            return bRtn;
        }
        CxFlowPosition position = new CxFlowPosition();
        CxFixedPosition fixedPos = new CxFixedPosition();
        fixedPos.pagenum = pageNum;
        fixedPos.xpos = 0;
        fixedPos.ypos = 0;
        // If the page cannot be mapped, the view falls back to the first element of the first
        // paragraph.
        if (!strucdoc.GetFlowPosition(fixedPos, position)) {
            position.paraIndex = 0;
            position.elemIndex = 0;
        }

        pageView.startParaIndex = position.paraIndex;
        pageView.endParaIndex = position.paraIndex;

        pageView.startElemIndex = position.elemIndex;
        pageView.endElemIndex = position.elemIndex;

        pageView.scrollOffset = 0;

        return 0;
    }

    protected void finishGoto(Integer integer) {
        pd.dismiss();
        pageView.refreshLayout(false, false, false);
        if (integer.intValue() == 0) {
            pageView.invalidate();
        }
        pageView.ready = false;
        super.onPostExecute(integer);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return loadPageInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        finishGoto(result);
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(pageView.context);
        pd.setIcon(android.R.drawable.ic_popup_sync);
        pd.setMessage(pageView.context.getString(R.string.prompt_goto_page));
        pd.setCancelable(false);
        pd.show();
        super.onPreExecute();
    }

    private ProgressDialog pd;
    final ReflowView pageView;
}
