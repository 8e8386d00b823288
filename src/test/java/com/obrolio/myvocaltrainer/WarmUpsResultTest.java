/*
 * Robolectric test of WarmUpsResult given a finished warm-up's counts and notes. Its lines appear
 * one after another as the reveal thread raises flagCount. Tapping finish then ends the activity
 * without starting another screen, and the thread stops.
 */
package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarmUpsResultTest {

    private static final int WORST = 0xff34495e; // the placeholder "Worst" line's colour

    // J5: the result lines appear in turn, and finish stops the threads and leaves
    @Test
    public void revealsTheLinesThenFinishLeaves() throws InterruptedException {
        // The extras mirror what getInfomation hands over: O and X counts, best and worst note
        // names, plus trainer and theme.
        Intent intent = new Intent().putExtra("Trainer", 0).putExtra("O", 12).putExtra("X", 3)
                .putExtra("BestNote", "Cs3").putExtra("WorstNote", "A2").putExtra("Theme", 1);
        Act_WarmUpsResult activity = Robolectric.buildActivity(Act_WarmUpsResult.class, intent).setup().get();
        WarmUpsResult result = activity.warmUpsResult;
        // Two pixels inside the corner of the Worst line, clear of its edge.
        int x = (int) result.POSITION_X_WORST + 2, y = (int) result.POSITION_Y_WORST + 2;

        // Before the reveal, that colour is not yet drawn there.
        assertNotEquals(WORST, Screen.frame(result).getPixel(x, y));
        // Waits in real time, up to 20 s, for flagCount to pass 4, by which point the Worst line
        // shows.
        assertTrue(Screen.await(() -> result.flagCount > 4));
        assertEquals(WORST, Screen.frame(result).getPixel(x, y));

        // The finish button sits near the right edge, a third of the way down.
        Screen.tap(result, result.getWidth() - 5, result.getHeight() / 3f - 5);
        assertTrue(activity.isFinishing());
        // Finishing returns to the screen beneath rather than opening a new one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        result.resultThread.join(1000);
        // A thread still alive after a one-second join would mean the stop never reached it.
        assertFalse(result.resultThread.isAlive());
    }
}
