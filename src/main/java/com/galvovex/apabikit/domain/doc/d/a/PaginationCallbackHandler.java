/*
 * Forwards pagination progress to a DividePageUpdater and, once per run, estimates the total time.
 * onBegin resets the start time and the update counter. Each onUpdateProgress call increments the
 * counter and reports progress, so setUpdater must be called before progress arrives.
 */
package com.galvovex.apabikit.domain.doc.d.a;

import android.os.Handler;

import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabikit.util.AppLog;
import com.galvovex.txtkit.ITXTCallBackHandler;

public class PaginationCallbackHandler extends ITXTCallBackHandler {

    private final int TIP_TIME_MS = 120*1000;
    private final int PROGRESS_TIME_MS = 30*1000;
    private final int PROGRESS_MAX  = 100;
    private int updateCount = 0;
    private long startTime = 0;
    /**
     * On the 100th update, the elapsed time is scaled by total/current to estimate the full run.
     * Example: 30 000 ms at 20 of 100 gives 150 000 ms, which is over two minutes, so timeTips(2)
     * is called. At 10 000 ms the estimate is 50 000 ms, which only triggers showProgress. Every
     * call then passes the counts, cast to int, to updateProgress.
     */
    private void reportProgress(long startTime, int updateCount, long currentProgress, long totalProgress) {
        if (updateCount == PROGRESS_MAX) {
            long time = System.currentTimeMillis() - startTime;
            AppLog.log("TXT_JAVA", "time:"+time);
            long totalTime = (time * totalProgress) / currentProgress;
            AppLog.log("TXT_JAVA", "totalTime:"+totalTime);
            if (totalTime > TIP_TIME_MS) {
                int minute = (int)(totalTime/60000);
                (updater).timeTips(minute);
            }
            else if (totalTime > PROGRESS_TIME_MS) {
                updater.showProgress(totalTime);
            }
        }
        updater.updateProgress((int)currentProgress, (int)totalProgress);
    }

    protected DividePageUpdater updater = null;
    public void setUpdater(DividePageUpdater updater) {
        this.updater = updater;
    }


    @Override
    public void onBegin() {
        startTime = System.currentTimeMillis();
        AppLog.log("TXT_JAVA", "TXTPaginationCallbackHandler onBegin");
        updateCount = 0;
        isCallBacking = true;
    }

    @Override
    public void onEnd(int result) {
        isCallBacking = false;
        AppLog.log("TXT_JAVA", "TXTPaginationCallbackHandler onEnd");
    }

    Handler handler = new Handler();
    @Override
    public void onUpdateProgress(long current, long total) {
        updateCount++;
        reportProgress(startTime, updateCount, current, total);
    }
}
