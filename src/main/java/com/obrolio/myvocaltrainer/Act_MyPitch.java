package com.obrolio.myvocaltrainer;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class Act_MyPitch extends Activity {

    MyPitch myPitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        myPitch = new MyPitch(this, metrics.widthPixels, metrics.heightPixels);
        setContentView(myPitch);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the view's thread and the microphone, so it does not come back.
        myPitch.myPitchHandler.sendEmptyMessage(666);
        finish();
    }
}
