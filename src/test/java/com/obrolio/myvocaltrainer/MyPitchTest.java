/*
 * Robolectric test of MyPitch fed a 440 Hz sine. It checks that the view names A4 with its exact
 * table frequency and a measured frequency near 440. It also checks that pausing Act_MyPitch stops
 * the audio dispatcher, ends the view's thread and finishes the activity.
 */
package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyPitchTest {

    @After
    public void quiet() {
        // Clears the sine source so later tests don't inherit it.
        ShadowAudioRecord.clearSource();
    }

    // J6: a sung A4 shows as A4, its table 440 Hz and the microphone's frequency; leaving stops it
    @Test
    public void showsTheNearestNoteAndStopsOnLeaving() throws InterruptedException {
        Microphone.sing(440);
        ActivityController<Act_MyPitch> controller = Robolectric.buildActivity(Act_MyPitch.class).setup();
        MyPitch myPitch = controller.get().myPitch;

        // Polled in real time, because the pitch is worked out on a background thread as audio
        // arrives.
        assertTrue(Screen.await(() -> "A4".equals(ReflectionHelpers.getField(myPitch, "resultPitch"))));
        assertEquals(440, (int) ReflectionHelpers.getField(myPitch, "resultHz"));
        // The measured frequency may be off by up to 2 Hz, while the table value must be exact.
        assertEquals(440, (int) ReflectionHelpers.getField(myPitch, "micResult"), 2);

        // Pausing runs onPause, which queues the stop message to the view.
        controller.pause();
        // That message is handled only when the main looper runs.
        Screen.idle();
        assertTrue(myPitch.dispatcher.isStopped());
        // Waits up to one second for the thread to end before checking it.
        myPitch.myPitchThread.join(1000);
        assertFalse(myPitch.myPitchThread.isAlive());
        assertTrue(controller.get().isFinishing());
    }
}
