/*
 * Robolectric tests of the warm-up screen, from the starting tap to the results. Notes are scored
 * against a sung sine, and both the finish button and the end of the guide track open
 * Act_WarmUpsResult with the view stopped. After the last scale has reported, a later touch leaves
 * the screen open. Track lengths come from ShadowMediaPlayer and audio from Microphone, and
 * progress is read through getInfomation's O and X counts.
 */
package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WarmUpsTest {

    // C natural minor at 200 bpm, easy, low octave
    private static Intent options() {
        return new Intent().putExtra("Trainer", 0).putExtra("Speed", 3).putExtra("Scale", 1)
                .putExtra("Level", 0).putExtra("Offset", 0).putExtra("Theme", 0).putExtra("Octave", 0);
    }

    @After
    public void quiet() {
        // Removes the sine so the next test starts with no audio.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Notes scored so far, whether O or X; every reported note counts once.
     */
    private static int reported(WarmUps warmUps) {
        Intent counts = warmUps.getInfomation(new Intent());
        return counts.getIntExtra("O", 0) + counts.getIntExtra("X", 0);
    }

    // J4: singing the top C of C natural minor scores that note O and the others X; finish shows the results
    @Test
    public void notesScoreTheSungPitchAndFinishOpensTheResults() throws InterruptedException {
        // The track is far longer than the test runs, so its end cannot cut the exercise short.
        ShadowMediaPlayer.setMediaInfoProvider(track -> new ShadowMediaPlayer.MediaInfo(140400, 0));
        // Sung throughout, so every note meets the same pitch, and only the note at this frequency
        // can score O.
        Microphone.sing(261.63);
        Act_WarmUps activity = Robolectric.buildActivity(Act_WarmUps.class, options()).setup().get();
        WarmUps warmUps = activity.warmUps;

        // A tap near the bottom-left corner sets the run going in these tests.
        Screen.tap(warmUps, 10, warmUps.getHeight() - 10);
        // the first eight notes climb C2 .. C3; the eighth is the sung one
        assertTrue(Screen.await(() -> reported(warmUps) >= 8));
        // Taps finish, near the right edge a third of the way down; the activity's handler then
        // opens the results.
        Screen.tap(warmUps, warmUps.getWidth() - 5, warmUps.getHeight() / 3f - 5);

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(Act_WarmUpsResult.class.getName(), results.getComponent().getClassName());
        assertEquals(1, results.getIntExtra("O", -1));
        // Compared with the count read after finishing, since more notes may report between the
        // wait and the tap.
        assertEquals(reported(warmUps) - 1, results.getIntExtra("X", -1));
        assertEquals("C3", results.getStringExtra("BestNote"));
        assertEquals("C2", results.getStringExtra("WorstNote"));
        assertTrue(activity.isFinishing());
        // The stop message reached the view, so its audio dispatcher is stopped.
        assertTrue(warmUps.dispatcher.isStopped());
    }

    // J4: the end of the guide track ends the exercise as finish does
    @Test
    public void endOfTheGuideTrackOpensTheResults() {
        // A 1000 ms track, so advancing the looper 1000 ms after the start reaches its end.
        ShadowMediaPlayer.setMediaInfoProvider(track -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Microphone.sing(261.63);
        Act_WarmUps activity = Robolectric.buildActivity(Act_WarmUps.class, options()).setup().get();

        Screen.tap(activity.warmUps, 10, activity.warmUps.getHeight() - 10);
        // Moves the main looper's clock forward by the track's length, which fires the player's
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Runs the messages the completion posted, through the view and on to the activity's
        // handler.
        Screen.idle();

        assertEquals(Act_WarmUpsResult.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.warmUps.dispatcher.isStopped());
    }

    // J4: once the 25th scale's last note reports, the exercise stops, and a later touch is taken quietly
    @Test
    public void touchAfterTheLastScaleKeepsTheScreen() throws InterruptedException {
        // A long track again, so only the reports below can end the exercise.
        ShadowMediaPlayer.setMediaInfoProvider(track -> new ShadowMediaPlayer.MediaInfo(140400, 0));
        Act_WarmUps activity = Robolectric.buildActivity(Act_WarmUps.class, options()).setup().get();
        WarmUps warmUps = activity.warmUps;

        Screen.tap(warmUps, 10, warmUps.getHeight() - 10);
        // Sends 25 reports straight to the view's handler, each at 100 accuracy for index 14, the
        // last slot of a 15-slot run.
        for (int scale = 1; scale <= 25; scale++) {
            Bundle last = new Bundle();
            last.putFloat("Accuracy", 100f);
            last.putInt("Index", 14);
            Message result = new Message();
            result.setData(last);
            // The message's what stays 0, so the data bundle alone carries the report.
            warmUps.warmUpsHandler.sendMessage(result);
        }
        // The animation thread ends once the last scale's report is in.
        assertTrue(Screen.await(() -> !warmUps.animThread.isAlive()));
        // Taps the same spot that started the run; with the exercise over, it must not close the
        // screen.
        Screen.tap(warmUps, 10, warmUps.getHeight() - 10);

        // The activity stays, so the late touch opened no results.
        assertFalse(activity.isFinishing());
    }
}
