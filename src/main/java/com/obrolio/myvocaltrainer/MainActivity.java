package com.obrolio.myvocaltrainer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher's menu: warm-ups (through their options), how to, and my pitch.
 */
public class MainActivity extends Activity {

    // The 9:16 design size the screens are drawn for; HowTo fits its pages to this ratio.
    public static final int optimizedWidth = 1440;
    public static final int optimizedHeight = 2560;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Warm-ups and my pitch listen to the microphone.
        if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
    }

    public void openWarmUps(View v) {
        startActivity(new Intent(this, Act_ChooseTrainer.class));
    }

    public void openHowTo(View v) {
        startActivity(new Intent(this, Act_HowTo.class));
    }

    public void openMyPitch(View v) {
        startActivity(new Intent(this, Act_MyPitch.class));
    }
}
