/*
 * Robolectric test that each of MainActivity's three menu buttons starts the screen paired with
 * it.
 */
package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // J1: each menu button opens its screen
    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.button_warmups, R.id.button_howto, R.id.button_mypitch};
        // Same order as buttons, so index i pairs each button with its screen.
        Class<?>[] screens = {Act_ChooseTrainer.class, Act_HowTo.class, Act_MyPitch.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click's intent is taken off the queue before the next click, so every check
            // sees only that click's screen.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
