/*
 * Background task that runs native pagination of a TXT document and reports progress and the final
 * page count to the updater. dividePages runs paginate off the UI thread, and paginate calls
 * docWrapper.nativePagination with a callback handler that carries the updater and a stop flag.
 * cancel and paginate meet on the static renderLock. If a native callback is running, cancel sets
 * the stop flag and blocks until paginate marks pagination done. The UI-thread hooks do nothing
 * once the task is stopped.
 */
package com.galvovex.apabikit.view.txt;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.d.a.PaginationCallbackHandler;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.DividePageTask;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TXTDocWrapper;

public class PageRenderTask extends DividePageTask
{
    /**
     * Shared monitor for this handshake: cancel() waits on it while a native callback is running,
     * and paginate() notifies it after pagination finishes.
     */
    public static Object renderLock = new Object();
    /**
     * Set only by releaseWaitingCancel and never reset, so each task signals completion once.
     */
    private boolean paginationDone = false;
    private TXTDocWrapper docWrapper = null;
    /**
     * Shared with native code. It reports whether a callback is running and passes on the stop
     * request and the progress updater.
     */
    PaginationCallbackHandler renderOption = new PaginationCallbackHandler();
    private TPKDocInfo docInfo = new TPKDocInfo();
    private int pageIndex = 0;
    private int fontSize = 32;
    private String text = "";
    private String label = "";
    private float scale = 1.0f;
    private int flags = 0;
    private boolean paused = false;
    private float lineSpace;
    private float paragraphSpace;
    private int snapMode;

    /**
     * Line and paragraph spacing and snap mode are read from settings once, here, so settings
     * changed later do not affect this task.
     */
    public PageRenderTask(String text_, float minP, float maxP, float scale, TXTDocWrapper docWrapper)
    {
        this.minProgress = minP;
        this.maxProgress = maxP;
        this.text = text_;
        this.scale = scale;

        lineSpace = SettingsInfo.getInstance().getLineSpace();
        paragraphSpace = SettingsInfo.getInstance().getParagraphSpace();
        snapMode = SettingsInfo.getInstance().getTXTSettings().getSnapMode();

        this.docWrapper = docWrapper;
    }

    private boolean isActive()
    {
        return !isStopped();
    }

    private boolean isCallingBack()
    {
        return renderOption.getIsCallBacking();
    }

    private void releaseWaitingCancel()
    {
        synchronized (renderLock)
        {
            paginationDone = true;
            renderLock.notifyAll();
        }
    }

    @Override
    protected Integer dividePages(Void... paras)
    {
        // Returns -1 when the task is stopped or pagination fails, and 0 on success; onPaginated
        // reads these values.
        if (!isActive())
        {
            return -1;
        }
        if (isStopped())
        {
            return -1;
        }
        else
        {
            if (paginate() != true)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();
        // The handshake is needed only while native code is calling back. Otherwise the superclass
        // cancel is enough and this returns at once.
        if (isCallingBack())
        {
            renderOption.setIsStop(true);
            synchronized (renderLock)
            {
                try
                {
                    // The lock is static and shared by all tasks, so notifyAll may wake this
                    // thread for another task's completion. The loop re-checks this task's own
                    // flag.
                    while (!paginationDone)
                    {
                        renderLock.wait();
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait early, and cancel returns even though pagination
                    // may still be running.
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onPaginated(Integer result_)
    {
        super.onPostExecute(result_);
        if (isStopped())
        {
            return;
        }
        if (result_ == 0)
        {
            // The page count is read from the wrapper only after a successful run (result 0); a
            // failed run leaves it unchanged.
            this.pageCount = docWrapper.getPageCount();
            updater.updatePageNums(this.pageCount);
        }
    }

    protected void onPaginationProgress(Integer... values)
    {
        super.onProgressUpdate(values);
        if (isStopped())
        {
            return;
        }
        // Expects at least two values per update: the first two are passed on as the progress
        // pair.
        updater.updateProgress(values[0], values[1]);
    }

    public boolean paginate()
    {
        boolean result = false;
        long time1 = System.currentTimeMillis();

        renderOption.setUpdater(updater);
        // A non-zero native return counts as failure. Both branches release a waiting cancel, so
        // it cannot block after native pagination returns.
        if (docWrapper.nativePagination(renderOption) != 0)
        {
            releaseWaitingCancel();
            result = false;
        }
        else
        {

            // releases a cancel() waiting on the native pagination
            releaseWaitingCancel();
            long time2 = System.currentTimeMillis();
            Log.e("rendPage", "cost " + (time2 - time1) + "ms  pageNum:" + pageCount);
            result = true;
        }
        return result;

    }

    @Override
    protected void onPostExecute(Integer result_)
    {
        onPaginated(result_);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        onPaginationProgress(values);
    }
}
