/*
 * Calls View.postOnAnimation, marked with TargetApi(16) because that method needs API level 16.
 */
package com.welmerex.kcool.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
            view.postOnAnimation(runnable);
    }

}
