package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaleTest {

    // major blocks start at G#, minor ones at the B|C midpoint; a block is an octave, and so is octave 1
    @Test
    public void frequencyTablesFollowTheirBlocks() {
        Scale major = new Scale(Scale.SCALE_MAJOR, 0);
        assertEquals(103.83, major.getPitchHz(0), 0.01);
        assertEquals((123.47 + 130.81) / 2, major.getPitchHz(4), 0.01);
        assertEquals(130.81, major.getPitchHz(5), 0.01);
        assertEquals(261.63, major.getPitchHz(19), 0.01);

        Scale minor = new Scale(Scale.SCALE_MINOR_HARMONIC, 1);
        assertEquals((246.94 + 261.63) / 2, minor.getPitchHz(0), 0.01);
        assertEquals(261.63, minor.getPitchHz(1), 0.01);
        assertEquals(523.25, minor.getPitchHz(15), 0.01);
    }

    // a name is the scale's degree, mirrored on the way down, plus the octave of its key
    @Test
    public void namesFollowDegreeAndKey() {
        Scale major = new Scale(Scale.SCALE_MAJOR, 0);
        assertEquals("E2", major.getPitchName(2, 9));
        assertEquals("E2", major.getPitchName(6, 9));
        assertEquals("C3", major.getPitchName(0, 19));
        assertEquals("C4", major.getPitchName(0, 33));

        assertEquals("Gs2", new Scale(Scale.SCALE_MINOR_NATURAL, 0).getPitchName(5, 10));
        assertEquals("A2", new Scale(Scale.SCALE_MINOR_MELODIC, 0).getPitchName(5, 11));
        assertEquals("C4", new Scale(Scale.SCALE_MINOR_MELODIC, 1).getPitchName(7, 15));
    }

    // each step moves the root up a semitone, and a sharp root shows with '#'
    @Test
    public void stepsRotateTheRoot() {
        Scale major = new Scale(Scale.SCALE_MAJOR, 0);
        major.updatePitchList();
        assertEquals("C#2", major.getCurrentScale(6));
        assertEquals("F2", major.getPitchName(2, 10));
        major.updatePitchList();
        assertEquals("D2", major.getCurrentScale(7));
    }
}
