/*
 * Shows the HowTo view at the display's full pixel size and leaves when the view posts to this
 * screen's handler. A message with what 1 opens the trainer options before finishing, and any
 * other what simply finishes.
 */
package com.obrolio.myvocaltrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

public class Act_HowTo extends Activity {

    /** Handler */
    public static class Activity_HowToHandler extends Handler {
        /**
         * Held weakly, so the handler alone does not keep a left screen from being collected.
         */
        private final WeakReference<Act_HowTo> act_howTo;

        public Activity_HowToHandler(Act_HowTo act_howTo) {
            this.act_howTo = new WeakReference<Act_HowTo>(act_howTo);
        }

        // 0 goes home, 1 goes on to choosing a trainer
        @Override
        public void handleMessage(Message msg) {
            Act_HowTo a = act_howTo.get();
            if(msg.what == 1)
                a.startActivity(new Intent(a, Act_ChooseTrainer.class));
            // Runs for every message, after the start for 1, so this screen leaves the back stack
            // either way.
            a.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The view gets the full display size in pixels and the handler it posts to when the
        // person leaves.
        setContentView(new HowTo(this, metrics.widthPixels, metrics.heightPixels, new Activity_HowToHandler(this)));
    }
}
