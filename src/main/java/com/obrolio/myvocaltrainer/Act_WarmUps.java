/*
 * Hosts the WarmUps exercise view, built from the options intent that started this screen. When
 * the handler gets 666, it queues a stop to the view, copies the view's results into the intent
 * for Act_WarmUpsResult, starts that screen and finishes. Any other message code is ignored.
 */
package com.obrolio.myvocaltrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

public class Act_WarmUps extends Activity {

    /**
     * Kept so the handler can reach the view when the exercise ends; the tests read it as well.
     */
    WarmUps warmUps;

    /** Handler */
    public static class Activity_WarmUpsHandler extends Handler {
        private final WeakReference<Act_WarmUps> act_warmUps;

        public Activity_WarmUpsHandler(Act_WarmUps act_warmUps) {
            this.act_warmUps = new WeakReference<Act_WarmUps>(act_warmUps);
        }

        // 666 comes from the finish button or the end of the guide track
        @Override
        public void handleMessage(Message msg) {
            Act_WarmUps a = act_warmUps.get();
            if(msg.what == 666) {
                // The view stops its timer, player, threads and microphone and frees its bitmaps.
                a.warmUps.warmUpsHandler.sendEmptyMessage(666);
                // getInfomation fills the results intent with the view's scores: the O and X
                // counts and the best and worst note names that WarmUpsTest reads back.
                a.startActivity(a.warmUps.getInfomation(new Intent(a, Act_WarmUpsResult.class)));
                a.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // getIntent carries the Spinner positions that Act_ChooseTrainer put as extras, and the
        // view reads its options from them.
        warmUps = new WarmUps(this, metrics.widthPixels, metrics.heightPixels, getIntent(), new Activity_WarmUpsHandler(this));
        setContentView(warmUps);
    }
}
