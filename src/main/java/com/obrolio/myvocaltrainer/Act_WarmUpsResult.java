/*
 * Shows the WarmUpsResult view, which draws from the extras of the intent that opened it. When the
 * handler receives 666, it sends the stop to the view and finishes. It starts no other screen, so
 * whatever lies beneath comes back.
 */
package com.obrolio.myvocaltrainer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

public class Act_WarmUpsResult extends Activity {

    /**
     * The handler reaches the view through this field to send it the stop.
     */
    WarmUpsResult warmUpsResult;

    /** Handler */
    public static class Activity_WarmUpsResultHandler extends Handler {
        /**
         * Held weakly, so the handler alone does not keep a finished screen from being collected.
         */
        private final WeakReference<Act_WarmUpsResult> act_warmUpsResult;

        public Activity_WarmUpsResultHandler(Act_WarmUpsResult act_warmUpsResult) {
            this.act_warmUpsResult = new WeakReference<Act_WarmUpsResult>(act_warmUpsResult);
        }

        // 666 comes from the finish button
        @Override
        public void handleMessage(Message msg) {
            Act_WarmUpsResult a = act_warmUpsResult.get();
            // Other codes are ignored, so only 666 closes the screen.
            if(msg.what == 666) {
                // The view stops its threads and frees its bitmaps; the menu is next.
                a.warmUpsResult.resultHandler.sendEmptyMessage(666);
                a.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The intent is the one Act_WarmUps filled through getInfomation.
        warmUpsResult = new WarmUpsResult(this, metrics.widthPixels, metrics.heightPixels, getIntent(), new Activity_WarmUpsResultHandler(this));
        setContentView(warmUpsResult);
    }
}
