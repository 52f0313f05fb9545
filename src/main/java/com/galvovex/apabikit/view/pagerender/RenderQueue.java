/*
 * Runs one worker loop that renders queued page tasks in turn and hands finished ones to a
 * listener. enqueue adds a task and wakes the loop, and a type 0 or 1 task first clears the queue
 * and the shared caches. The loop answers type 8 viewport requests at once and drops surplus
 * non-prefetched tasks. It renders under renderLock, caches results and text layouts when caching
 * is on, and dispatches only when no type 0 or 1 task waits. A queued type 0 task stops the loop
 * and releases its bitmaps.
 */
package com.galvovex.apabikit.view.pagerender;

import android.graphics.Bitmap;

import com.galvovex.cebxkit.CxFlowRenderResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RenderQueue implements Runnable {
	public static final Object renderLock = new Object();
	/**
	 * Static and shared by every queue, keyed by page number; PageTask reads neighbouring pages
	 * from it.
	 */
	public static Map resultCache = new HashMap();
	/**
	 * Cleared together with textCache under layoutCache's lock, and trimCache keeps only pages
	 * near the latest one.
	 */
	public static Map layoutCache = new HashMap();
	public static Map textCache = new HashMap();
	private boolean cacheEnabled;
	private List queue;
	private RenderListener listener;
	private Bitmap bitmap;
	private Bitmap scaledBitmap;
	/**
	 * Set when a type 0 task is enqueued; RenderHandler then skips view updates, and onComplete
	 * clears it.
	 */
	public boolean complete;
	private CxFlowRenderResult lastResult;
	private long firstIndex;
	private long lastIndex;
	private boolean hasFirst;
	private boolean hasLast;
	/**
	 * How many queued tasks trimQueue keeps: 3, or 8 once caching is enabled.
	 */
	private int lookahead;

	public RenderQueue() {
		this.complete = false;
		this.lookahead = 3;
		this.queue = new ArrayList();
		this.listener = null;
		this.lastResult = null;
		this.firstIndex = 0L;
		this.lastIndex = 0L;
		this.hasFirst = false;
		this.hasLast = false;
		this.cacheEnabled = false;
		this.bitmap = null;
		this.scaledBitmap = null;
	}
	
	/**
	 * Keeps pageNumber - 2 through pageNumber + 2; at page 10, entries for pages 7 and 13 are
	 * removed from both maps while 8 to 12 stay.
	 */
	private void trimCache(long pageNumber) {
		synchronized (layoutCache) {
			Iterator it = layoutCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				long oldIndex = ((Long) entry.getKey()).longValue();
				if (oldIndex > pageNumber + 2L
						|| oldIndex < pageNumber - 2L) {
					it.remove();
					textCache.remove(oldIndex);
				}
			}
		}
	}

	private void cacheResult(PageTask task) {
		if (task.isTextView()) {
			textCache.put(task.getPageNo(), task.getText());
			layoutCache.put(task.getPageNo(), task.getPageLayout());
			trimCache(task.getPageNo());
		}
	}

	/**
	 * True when no queued task has type 0 or 1, skipping null entries.
	 */
	private boolean hasNoPending() {
		synchronized (this.queue) {
			Iterator it = this.queue.iterator();
			
			PageTask task;
			do {
				if (!it.hasNext()) {
					return true;
				}
				
				task = (PageTask) it.next();
			} while (task == null
					|| task.getType() != 1
					&& task.getType() != 0);
		}
		
		return false;
	}

	/**
	 * True as soon as a type 0 task is found anywhere in the queue.
	 */
	private boolean hasUrgent() {
		synchronized (this.queue) {
			Iterator it = this.queue.iterator();
			
			PageTask task;
			do {
				if (!it.hasNext()) {
					return false;
				}
				
				task = (PageTask) it.next();
			} while (task == null || task.getType() != 0);
		}
		
		return true;
	}

	/**
	 * Called only when the loop stops on a queued type 0 task; detaches the listener, recycles
	 * both bitmaps and empties the queue.
	 */
	private void releaseBitmaps() {
		this.listener = null;
		this.bitmap.recycle();
		this.bitmap = null;
		if (this.scaledBitmap != null) {
			this.scaledBitmap.recycle();
			this.scaledBitmap = null;
		}
		
		this.queue.clear();
		System.gc();
	}

	public void removeHead() {
		synchronized (this.queue) {
			this.queue.remove(0);
		}
	}

	/**
	 * Removes the task only if it is still the head; enqueue may have cleared the queue since
	 * peek, and then the loop starts over.
	 */
	private boolean removeIfHead(PageTask task) {
		synchronized (this.queue) {
			if (this.queue.isEmpty() || this.queue.get(0) != task) {
				return false;
			}
			this.queue.remove(0);
			return true;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * notify comes before the add, but the waiter cannot wake until this block releases the lock,
	 * so it sees the new task.
	 */
	public void enqueue(PageTask task) {
		synchronized (this.queue) {
			this.queue.notify();
			if (task.getType() == 0
					|| task.getType() == 1) {
				this.queue.clear();
				resultCache.clear();
				synchronized (layoutCache) {
					layoutCache.clear();
					textCache.clear();
				}
				if (task.getType() == 0) {
					this.complete = true;
				}
			}
			this.queue.add(task);
		}
	}

	public void setListener(RenderListener listener) {
		this.listener = listener;
	}

	/**
	 * Enabling raises lookahead to 8; disabling leaves it as it was.
	 */
	public void setCacheEnabled(boolean enabled) {
		this.cacheEnabled = enabled;
		if (this.cacheEnabled) {
			this.lookahead = 8;
		}
	}

	public PageTask peek() {
		synchronized (this.queue) {
			return (PageTask) this.queue.get(0);
		}
	}

	public void setScaledBitmap(Bitmap scaledBitmap) {
		this.scaledBitmap = scaledBitmap;
	}

	/**
	 * Restricts only when caching is on and a first or last page is known; otherwise every task is
	 * in range.
	 */
	public boolean isInRange(PageTask task) {
		return (!this.hasLast || !this.cacheEnabled || task.getPageNo() <= this.lastIndex)
				&& (!this.hasFirst || !this.cacheEnabled || task
						.getPageNo() >= this.firstIndex);
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	/**
	 * Removes head tasks while the queue is longer than lookahead and stops at the first
	 * prefetched one, flagging it to keep scale. Returns true only if nothing was removed; 5 tasks
	 * with lookahead 3 and none prefetched lose 2 and return false, so run peeks again.
	 */
	public boolean trimQueue() {
		synchronized (this.queue) {
			int trimSize = this.queue.size() - this.lookahead;
			if (trimSize <= 0) {
				return true;
			}
			
			boolean allPrefetched = true;
			
			for (int i = 0; i < trimSize; ++i) {
				PageTask pageTask = (PageTask) this.queue.get(0);
				if (pageTask.isPrefetched()) {
					pageTask.setKeepScale(true);
					return allPrefetched;
				}
				this.queue.remove(0);
				allPrefetched = false;
			}
			
			return allPrefetched;
		}
	}
	
	public void run() {
		while (true) {
			if (this.queue.size() > 0) {
				if (this.hasUrgent()) {
					this.listener.onComplete();
					this.releaseBitmaps();
					break;
				}
				PageTask task = this.peek();
				
				// Viewport requests are answered without rendering
				if (task.getType() == 8) {
					task.applyViewport();
					// If enqueue replaced the queue in the meantime, this task is dropped and the
					// loop starts over.
					if (!this.removeIfHead(task)) {
						continue;
					}
					this.listener.dispatch(task);
					continue;
				}
				if (!this.trimQueue()) {
					continue;
				}
				
				if (!this.removeIfHead(task)) {
					continue;
				}
				
				// With caching on, tasks outside a known first/last page range are discarded after
				// removal.
				if (!this.isInRange(task) && this.cacheEnabled) {
					continue;
				}
				
				if (task.getType() == 0) {
					break;
				}
				// Type 1 tasks act only by clearing the queue when enqueued, so here they are
				// removed without rendering.
				if (task.getType() == 1) {
					continue;
				}
				
				synchronized (renderLock) {
					// Type 6 renders into the scaled bitmap, and every other type into the main
					// bitmap.
					if (task.getType() == 6) {
						task.render(this.scaledBitmap, this.lastResult);
					} else {
						task.render(this.bitmap,
								this.lastResult);
					}
				}
				
				// Type 5 tasks are neither cached nor dispatched.
				if (task.getType() == 5) {
					continue;
				}
				
				if (this.cacheEnabled) {
					this.lastResult = task.getResult();
					resultCache.put(task.getPageNo(), this.lastResult);
					cacheResult(task);
				}
				
				if (task.isFirstPage() && this.cacheEnabled) {
					this.hasFirst = true;
					this.firstIndex = task.getPageNo();
				} else {
					this.hasFirst = false;
				}

				if (task.isLastPage() && this.cacheEnabled) {
					this.hasLast = true;
					this.lastIndex = task.getPageNo();
				} else {
					this.hasLast = false;
				}
			
				// Dispatch is skipped while a type 0 or 1 task waits, since that task clears the
				// queue.
				if (this.hasNoPending()) {
					listener.dispatch(task);
				}
				
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			synchronized (this.queue) {
				try {
					// Rechecks under the lock so that a task enqueued after the outer size check
					// is not missed by waiting.
					if (this.queue.size() == 0) {
						this.queue.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
