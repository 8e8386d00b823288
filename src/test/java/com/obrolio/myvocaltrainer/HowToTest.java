package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToTest {

    // the colours of the four placeholder pages
    private static final int[] PAGES = {0xff3a6ea5, 0xff3a8f5c, 0xff8f5c3a, 0xff6e3aa5};

    private static int page(View howTo) {
        // near the top of the centred page, clear of its words
        return Screen.frame(howTo).getPixel(howTo.getWidth() / 2, 10);
    }

    // J2: the right button pages forward and then starts; the left one pages back and then goes home
    @Test
    public void buttonsPageThroughAndLeave() {
        Act_HowTo activity = Robolectric.buildActivity(Act_HowTo.class).setup().get();
        View howTo = Screen.contentOf(activity);
        float left = howTo.getWidth() / 2f - 5, right = howTo.getWidth() / 2f + 5, bottom = howTo.getHeight() - 5;

        assertEquals(PAGES[0], page(howTo));
        for (int i = 1; i < 4; i++) {
            Screen.tap(howTo, right, bottom);
            assertEquals(PAGES[i], page(howTo));
        }
        Screen.tap(howTo, left, bottom);
        assertEquals(PAGES[2], page(howTo));
        Screen.tap(howTo, right, bottom);
        // a second tap on start, or on home, before the screen is gone, leaves it no more than once
        Screen.tap(howTo, right, bottom);
        Screen.tap(howTo, right, bottom);
        assertEquals(Act_ChooseTrainer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        Act_HowTo again = Robolectric.buildActivity(Act_HowTo.class).setup().get();
        Screen.tap(Screen.contentOf(again), left, bottom);
        Screen.tap(Screen.contentOf(again), left, bottom);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }
}
