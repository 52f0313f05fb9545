/*
 * Base click listener that forwards a click to onFastClick only when no accepted click happened
 * within the delay window. The window is measured against a static timestamp that every instance
 * shares.
 */
package com.welmerex.kcool.listener;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {

        private long DELAY_TIME = 1200;
        private static long lastClickTime;

        /**
         * Example with the default 1200 ms: a click at time 1000 is accepted and stored. One at
         * 1500 (gap 500) is dropped and does not move the stamp. One at 2300 (gap 1300) passes. A
         * gap of zero or less also passes.
         */
        private boolean isFastDoubleClick() {
            long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            if (0 < timeD && timeD < DELAY_TIME) {
                return true;
            }
            lastClickTime = time;
            return false;
        }

        public abstract void onFastClick(View v);

        @Override
        public void onClick(View v) {
            if (!isFastDoubleClick()) {
                onFastClick(v);
            }

        }

        /**
         * Sets the per-instance delay window DELAY_TIME in milliseconds, not the shared timestamp,
         * and returns this so the call can be chained.
         */
        public NoDoubleClickListener setLastClickTime(long l) {
            this.DELAY_TIME = l;
            return this;
        }

    }
