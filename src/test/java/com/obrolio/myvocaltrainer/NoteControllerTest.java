/*
 * Plain JUnit tests of NoteController's index arithmetic. The first test shows what a step does to
 * the key and note indices for major and minor scales. The second shows how getArrayIndex folds
 * the descending half of a run back onto the ascending half.
 */
package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoteControllerTest {

    // a step moves every key up a semitone, past the filler slots, and rebuilds the notes from the gaps
    @Test
    public void stepsSkipTheFillerSlots() {
        NoteController major = new NoteController(Scale.SCALE_MAJOR);
        major.initializeIndex(Scale.SCALE_MAJOR);
        major.setNoteIndex();
        // After one step, the notes keep the keys' gaps of 2, 3, 1, 2 but start at 4 instead of 6.
        assertArrayEquals(new int[] {6, 8, 11, 12, 14}, major.keyIndex);
        assertArrayEquals(new int[] {4, 6, 9, 10, 12}, major.noteIndex);

        NoteController minor = new NoteController(Scale.SCALE_MINOR_NATURAL);
        minor.initializeIndex(Scale.SCALE_MINOR_NATURAL);
        minor.setNoteIndex();
        // After two steps on natural minor, each note sits three below its key, starting at 0.
        minor.setNoteIndex();
        assertArrayEquals(new int[] {3, 5, 7, 9, 11, 12, 15, 17}, minor.keyIndex);
        assertArrayEquals(new int[] {0, 2, 4, 6, 8, 9, 12, 14}, minor.noteIndex);

        // Initialising with another scale replaces the keys outright, whatever steps came before.
        minor.initializeIndex(Scale.SCALE_MINOR_MELODIC);
        assertArrayEquals(new int[] {1, 3, 4, 7, 9, 11, 13, 15}, minor.keyIndex);
    }

    // the way down reuses the way up
    @Test
    public void arrayIndexFoldsTheSecondHalf() {
        NoteController controller = new NoteController(Scale.SCALE_MAJOR);
        // With 9 slots, index 4 is the top and stays put, while 5 mirrors to 9 - 1 - 5 = 3; with
        // 15 slots, 14 mirrors to 0.
        assertEquals(3, controller.getArrayIndex(3, 9));
        assertEquals(4, controller.getArrayIndex(4, 9));
        assertEquals(3, controller.getArrayIndex(5, 9));
        assertEquals(7, controller.getArrayIndex(7, 15));
        assertEquals(0, controller.getArrayIndex(14, 15));
    }
}
