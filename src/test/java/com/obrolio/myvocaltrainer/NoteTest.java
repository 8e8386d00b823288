package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    private final List<Bundle> reports = new ArrayList<>();
    private final WarmUps.WarmUpsHandler handler = new WarmUps.WarmUpsHandler(null) {
        @Override
        public void handleMessage(Message msg) {
            reports.add(msg.getData());
        }
    };

    // timing line at 804.7; the 100 px note starts at 424.2 and, with deltaTime 1, falls 50 px an
    // updateY(50): updates 7 and 8 cover the line and update 9 reports
    private Note noteOf200Hz() {
        Note note = new Note(Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888), 1f, 100, 1000, 0, 0.1f, handler);
        note.setPitch(200);
        Time.deltaTime = 1f;
        return note;
    }

    // a note keeps errors only while it covers the timing line, and reports once when it leaves
    @Test
    public void scoresOnTheTimingLineAndReportsOnLeaving() {
        Note note = noteOf200Hz();
        for (int i = 0; i < 6; i++) {
            note.updateY(50);
            note.saveError(100);
        }
        note.updateY(50);
        // percent errors 9, 4, (no pitch), 6, 9: the first and last are left out of the sum
        for (float hz : new float[] {218, 208, -1, 212, 218}) note.saveError(hz);
        note.updateY(50);
        note.updateY(50);
        Screen.idle();

        assertEquals(1, reports.size());
        assertEquals(97.5f, reports.get(0).getFloat("Accuracy"), 0.001f);
        assertEquals(0, reports.get(0).getInt("Index"));
    }

    // a note that meets fewer than three readings on the line, silence among them, scores 0
    @Test
    public void tooFewReadingsScoreZero() {
        for (float hz : new float[] {-1, 200}) {
            Note note = noteOf200Hz();
            for (int i = 0; i < 9; i++) {
                note.updateY(50);
                note.saveError(hz);
            }
        }
        Screen.idle();

        assertEquals(2, reports.size());
        assertEquals(0f, reports.get(0).getFloat("Accuracy"), 0f);
        assertEquals(0f, reports.get(1).getFloat("Accuracy"), 0f);
    }
}
