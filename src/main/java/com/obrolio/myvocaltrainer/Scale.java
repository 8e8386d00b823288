/*
 * Builds the pitch data for one scale at one octave setting: twelve base pitches, a 140-entry
 * frequency table, a rotating list of note names and a table of semitone offsets. The constructor
 * computes the base pitches before filling the table. getPitchHz reads frequencies by key slot.
 * getPitchName folds a note position into one half, picks an offset, looks it up in the rotated
 * name list and appends an octave number derived from the key slot.
 */
package com.obrolio.myvocaltrainer;

import java.util.ArrayList;
import java.util.List;

public class Scale {

	/* Scale */
	public static final int SCALE_MAJOR = 0;
	public static final int SCALE_MINOR_NATURAL = 1;
	public static final int SCALE_MINOR_HARMONIC = 2;
	public static final int SCALE_MINOR_MELODIC = 3;
	
	/**
	 * Semitone offsets above the current root, one per note of one half of the folded note range.
	 * The minor tables end with 0, which names the root again at the top.
	 */
	private final int[] intervalArray_Major = {0, 2, 4, 5, 7}; // Do Re Mi Fa Sol
	private final int[] intervalArray_Minor_n = {0, 2, 3, 5, 7, 8, 10, 0}; // La Si Do Re Mi Fa Sol La
	private final int[] intervalArray_Minor_h = {0, 2, 3, 5, 7, 8, 11, 0}; // La Si Do Re Mi Fa Sol# La
	private final int[] intervalArray_Minor_m = {0, 2, 3, 5, 7, 9, 11, 0}; // La Si Do Re Mi Fa# Sol# La
	
	/**
	 * Twelve names in semitone order. updatePitchList rotates the list, so offsets count from
	 * whichever name sits at index 0.
	 */
	private List<String> pitchList;
	
	private List<Float> frequency; // In Hz
	private float frequency_C, frequency_Cs, frequency_D, frequency_Ds,
			frequency_E, frequency_F, frequency_Fs, frequency_G, frequency_Gs,
			frequency_A, frequency_As, frequency_B;
	
	private int scale;
	private int octave;
	
	private int[] pitchArray;
	
	/* Constructor */
	public Scale(int scale, int octave) {
		this.scale = scale;
		this.octave = octave;
		
		frequency = new ArrayList<Float>();
		initializePitch();
		scaleInitialize();
		
		initializePitchList();
		
		noteArrayInitialize();
	}
	
	/**
	 * Base A is 55 Hz times (octave + 1), e.g. 110 Hz for octave 1. C through G# sit 3 to 11
	 * semitones above it, and A, A# and B are doubled, so the twelve values rise steadily from C
	 * to B.
	 */
	private void initializePitch() {
		float standard_A = 55.0f * (octave + 1);
		
		frequency_C = standard_A * (float)Math.pow(2.0, 3.0 / 12.0);
		frequency_Cs = standard_A * (float)Math.pow(2.0, 4.0 / 12.0);
		frequency_D = standard_A * (float)Math.pow(2.0, 5.0 / 12.0);
		frequency_Ds = standard_A * (float)Math.pow(2.0, 6.0 / 12.0);
		frequency_E = standard_A * (float)Math.pow(2.0, 7.0 / 12.0);
		frequency_F = standard_A * (float)Math.pow(2.0, 8.0 / 12.0);
		frequency_Fs = standard_A * (float)Math.pow(2.0, 9.0 / 12.0);
		frequency_G = standard_A * (float)Math.pow(2.0, 10.0 / 12.0);
		frequency_Gs = standard_A * (float)Math.pow(2.0, 11.0 / 12.0);
		frequency_A = standard_A * (float)Math.pow(2.0, 0.0) * 2f;
		frequency_As = standard_A * (float)Math.pow(2.0, 1.0 / 12.0) * 2f;
		frequency_B = standard_A * (float)Math.pow(2.0, 2.0 / 12.0) * 2f;
	}
	
	private void scaleInitialize() {
		switch(scale) {
		case SCALE_MAJOR:
			majorScaleInitialize();
			break;
		case SCALE_MINOR_NATURAL:
			minorScaleInitialize();
			break;
		case SCALE_MINOR_HARMONIC:
			minorScaleInitialize();
			break;
		case SCALE_MINOR_MELODIC:
			minorScaleInitialize();
			break;
		}
	}
	
	/**
	 * Ten passes of 14 entries make 140 slots. Each block holds G#, A, A# and B at factor 2^i,
	 * then the B-C midpoint (slot 4), C to E at 2^(i+1), the E-F midpoint (slot 10), and F to G.
	 */
	private void majorScaleInitialize() {
		for(int i=0; i<10; i++) {
			frequency.add( (frequency_Gs) * (float)Math.pow(2.0, i) );
			frequency.add( (frequency_A) * (float)Math.pow(2.0, i) );
			frequency.add( (frequency_As) * (float)Math.pow(2.0, i) );
			frequency.add( (frequency_B) * (float)Math.pow(2.0, i) );
			// midpoint between B and C
			frequency.add( (
					( (frequency_B) * (float)Math.pow(2.0, i) ) + ( (frequency_C) * (float)Math.pow(2.0, (i+1)) )
					) * 0.5f );
			frequency.add( (frequency_C) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_Cs) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_D) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_Ds) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_E) * (float)Math.pow(2.0, (i+1)) );
			// midpoint between E and F
			frequency.add( (frequency_E + frequency_F) * 0.5f * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_F) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_Fs) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_G) * (float)Math.pow(2.0, (i+1)) );
		}
	}
	
	/**
	 * Same 140-slot layout, but each block runs C to B at 2^(i+1), with the B-C midpoint at slot 0
	 * and the E-F midpoint at slot 6 of every 14.
	 */
	private void minorScaleInitialize() {
		for(int i=0; i<10; i++) {
			// midpoint between B and C
			frequency.add( ( ( (frequency_B) * (float)Math.pow(2.0, i) ) + ( (frequency_C) * (float)Math.pow(2.0, (i+1)) ) ) * 0.5f );
			
			frequency.add( (frequency_C) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_Cs) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_D) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_Ds) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_E) * (float)Math.pow(2.0, (i+1)) );
			// midpoint between E and F
			frequency.add( (frequency_E + frequency_F) * 0.5f * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_F) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_Fs) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_G) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_Gs) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_A) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_As) * (float)Math.pow(2.0, (i+1)) );
			frequency.add( (frequency_B) * (float)Math.pow(2.0, (i+1)) );
		}
	}
	
	private void noteArrayInitialize() { // Organize from center to end
		if(getNoteArrayLength(scale) % 2 != 0) {
			// Major (9), Minor_n (15), Minor_h (15), Minor_m (15) -> length is (9+1) / 2
			pitchArray = new int[(getNoteArrayLength(scale) / 2) + 1];
		} else {
			pitchArray = new int[(getNoteArrayLength(scale) / 2)];
		}
		
		// Copies only the first pitchArray.length offsets; for every shown scale that is the whole
		// interval array, and an unknown scale copies nothing.
		switch(scale) {
		case SCALE_MAJOR:
			for(int i=0; i<pitchArray.length; i++) {
				pitchArray[i] = intervalArray_Major[i];
			}
			break;
		case SCALE_MINOR_NATURAL:
			for(int i=0; i<pitchArray.length; i++) {
				pitchArray[i] = intervalArray_Minor_n[i];
			}
			break;
		case SCALE_MINOR_HARMONIC:
			for(int i=0; i<pitchArray.length; i++) {
				pitchArray[i] = intervalArray_Minor_h[i];
			}
			break;
		case SCALE_MINOR_MELODIC:
			for(int i=0; i<pitchArray.length; i++) {
				pitchArray[i] = intervalArray_Minor_m[i];
			}
			break;
		}
	}
	
	private void initializePitchList() {
		pitchList = new ArrayList<String>();
		
		pitchList.add("C");
		pitchList.add("Cs");
		pitchList.add("D");
		pitchList.add("Ds");
		pitchList.add("E");
		pitchList.add("F");
		pitchList.add("Fs");
		pitchList.add("G");
		pitchList.add("Gs");
		pitchList.add("A");
		pitchList.add("As");
		pitchList.add("B");
	}
	
	/**
	 * Moves the first name to the end, so one call turns C,Cs,...,B into Cs,D,...,B,C and every
	 * pitch name shifts up a semitone.
	 */
	public void updatePitchList() {
		String temp = pitchList.get(0);
		pitchList.remove(0);
		pitchList.add(temp);
	}
	
	/**
	 * pitchArray[0] is 0 for every scale, so this returns the name at pitchList index 0 plus the
	 * octave for keyIndex.
	 */
	public String getCurrentScale(int keyIndex) {
		String temp = getPitchName(0, keyIndex);
		char[] c = temp.toCharArray();
		if(c.length == 3) // sharp pitch name, e.g. "Cs3" -> "C#3"
			c[1] = '#';

		return String.valueOf(c);
	}
	
	/**
	 * Number of note positions a scale spans, which the folding code treats as two mirrored
	 * halves; an unknown scale number yields 0.
	 */
	public int getNoteArrayLength(int scaleNum) {
		int length = 0;
		
		switch(scaleNum) {
		case SCALE_MAJOR:
			length = 9;
			break;
		case SCALE_MINOR_NATURAL:
			length = 15;
			break;
		case SCALE_MINOR_HARMONIC:
			length = 15;
			break;
		case SCALE_MINOR_MELODIC:
			length = 15;
			break;
		}
		
		return length;
	}
	
	public String getPitchName(int myIndexOfNote, int keyIndex) {
		// int myIndexOfNote treats array divided into 2 chunks
		return pitchList.get(getOrganizedIndex(myIndexOfNote)) + getOctave(keyIndex);
	}
	
	/**
	 * index must lie in 0..139, the slots built by the scale initializers; anything else throws
	 * IndexOutOfBoundsException.
	 */
	public float getPitchHz(int index) {
		return frequency.get(index);
	}
	
	/**
	 * Major example with no rotation: position 6 of 9 folds to 8-6 = 2, pitchArray[2] = 4, so the
	 * name is pitchList.get(4), "E". For a minor scale, position 7 of 15 stays 7 and gets offset
	 * 0.
	 */
	private int getOrganizedIndex(int myIndexOfNote) {
		int tempIndex;
		
		int arrayLength = getNoteArrayLength(scale);
		
		if(myIndexOfNote >= arrayLength / 2) {
			tempIndex = (arrayLength - 1) - myIndexOfNote;
		} else {
			tempIndex = myIndexOfNote;
		}
		
		return pitchArray[tempIndex]; // organized index
	}
	
	private String getOctave(int keyIndex) {
		String octave = "0";
		
		switch(scale) {
		case SCALE_MAJOR:
			octave = getOctave_Major(keyIndex);
			break;
		case SCALE_MINOR_NATURAL:
			octave = getOctave_Minor(keyIndex);
			break;
		case SCALE_MINOR_HARMONIC:
			octave = getOctave_Minor(keyIndex);
			break;
		case SCALE_MINOR_MELODIC:
			octave = getOctave_Minor(keyIndex);
			break;
		}
		
		return octave;
	}
	
	/**
	 * Key slots 0-18 add 0, slots 19-32 add 1 and slot 33 and up add 2; with octave 1, slot 20
	 * gives 1+1+2 = "4".
	 */
	private String getOctave_Major(int keyIndex) {
		int temp;
		
		if(keyIndex < 19) {
			temp = 0;
		} else if(keyIndex < 33) {
			temp = 1;
		} else {
			temp = 2;
		}
		
		return Integer.toString(octave + temp + 2);
	}
	
	/**
	 * Each 14-slot block is one octave step: slot 15 with octave 0 gives 15/14 = 1, so the result
	 * is "3".
	 */
	private String getOctave_Minor(int keyIndex) {
		int temp = keyIndex / 14; // 14 = 0 ~ 13 key array
		
		return Integer.toString(octave + temp + 2);
	}
}
