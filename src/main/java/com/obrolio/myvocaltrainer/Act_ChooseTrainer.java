package com.obrolio.myvocaltrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

/**
 * Options for a warm-up. Each Spinner's chosen position is the value of its extra.
 */
public class Act_ChooseTrainer extends Activity {

    // The extras WarmUps.parseIntent reads, and the Spinner of each
    private static final String[] OPTIONS = {"Trainer", "Speed", "Scale", "Level", "Offset", "Theme", "Octave"};
    private static final int[] SPINNERS = {R.id.spinner_trainer, R.id.spinner_speed, R.id.spinner_scale,
            R.id.spinner_level, R.id.spinner_offset, R.id.spinner_theme, R.id.spinner_octave};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_trainer);
    }

    public void startWarmUps(View v) {
        Intent intent = new Intent(this, Act_WarmUps.class);
        for(int i = 0; i < OPTIONS.length; i++)
            intent.putExtra(OPTIONS[i], ((Spinner) findViewById(SPINNERS[i])).getSelectedItemPosition());
        startActivity(intent);
        // The results return to the menu.
        finish();
    }
}
