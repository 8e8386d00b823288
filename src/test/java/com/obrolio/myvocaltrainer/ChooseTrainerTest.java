/*
 * Robolectric test of the trainer options screen. It checks that each Spinner's chosen position
 * reaches the warm-up intent under the matching extra name, and that the screen finishes after
 * starting the warm-up.
 */
package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseTrainerTest {

    // J3: the chosen options reach the warm-up as the extras WarmUps reads
    @Test
    public void chosenOptionsReachTheWarmUp() {
        Act_ChooseTrainer activity = Robolectric.buildActivity(Act_ChooseTrainer.class).setup().get();
        // Kept apart from the activity's own arrays, so a renamed key or a Spinner moved to
        // another key fails here.
        String[] extras = {"Trainer", "Speed", "Scale", "Level", "Offset", "Theme", "Octave"};
        int[] spinners = {R.id.spinner_trainer, R.id.spinner_speed, R.id.spinner_scale, R.id.spinner_level,
                R.id.spinner_offset, R.id.spinner_theme, R.id.spinner_octave};
        // Mostly non-zero, so a Spinner left at its default fails for every option except Trainer.
        int[] chosen = {0, 3, 2, 1, 2, 1, 1};
        for (int i = 0; i < spinners.length; i++)
            ((Spinner) activity.findViewById(spinners[i])).setSelection(chosen[i]);

        // A click, rather than a direct call, checks that the button is wired to start the
        // warm-up.
        activity.findViewById(R.id.button_start).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_WarmUps.class.getName(), started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i++)
            assertEquals(extras[i], chosen[i], started.getIntExtra(extras[i], -1));
        assertTrue(activity.isFinishing());
    }
}
