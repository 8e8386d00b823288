/*
 * Holds, for one scale, a list of key slots laid out 14 per octave (keyIndex) and a parallel list
 * of note positions (noteIndex). The constructor fixes the two skipped slot offsets and the first
 * note. initializeIndex must then load fresh copies of the scale's tables. Each setNoteIndex call
 * moves every key up one slot and rebuilds noteIndex from the new gaps.
 */
package com.obrolio.myvocaltrainer;

public class NoteController {

	/**
	 * Per-scale start tables. initializeIndex copies them, so the in-place edits made by
	 * setNoteIndex never reach these originals.
	 */
	private int[] keyIndex_Major = {5,7,9,11,13};
	private int[] noteIndex_Major = {4,6,8,10,12};
	private int[] keyIndex_Minor_n = {1,3,4,7,9,10,12,15};
	private int[] noteIndex_Minor_n = {0,2,3,6,8,9,11,14};
	private int[] keyIndex_Minor_h = {1,3,4,7,9,10,13,15};
	private int[] noteIndex_Minor_h = {0,2,3,6,8,9,12,14};
	private int[] keyIndex_Minor_m = {1,3,4,7,9,11,13,15};
	private int[] noteIndex_Minor_m = {0,2,3,6,8,10,12,14};
	
	public int[] keyIndex;
	public int[] noteIndex;
	
	public int firstNoteIndex;
	/**
	 * Slot offsets, taken modulo 14, that setNoteIndex steps over. They are 4 and 10 for major and
	 * 14 (that is, 0) and 6 for minor, the same slots where Scale puts its two midpoint entries in
	 * each 14-entry block.
	 */
	public int flag_betweenBandC, flag_betweenEandF;
	
	/**
	 * An unknown scale value leaves both flags and firstNoteIndex at 0.
	 */
	public NoteController(int scale) {
		switch(scale) {
		case Scale.SCALE_MAJOR:
			flag_betweenBandC = 4;
			flag_betweenEandF = 10;
			firstNoteIndex = 4;
			break;
		case Scale.SCALE_MINOR_NATURAL:
			flag_betweenBandC = 14;
			flag_betweenEandF = 6;
			firstNoteIndex = 0;
			break;
		case Scale.SCALE_MINOR_HARMONIC:
			flag_betweenBandC = 14;
			flag_betweenEandF = 6;
			firstNoteIndex = 0;
			break;
		case Scale.SCALE_MINOR_MELODIC:
			flag_betweenBandC = 14;
			flag_betweenEandF = 6;
			firstNoteIndex = 0;
			break;
		}
	}
	
	/**
	 * Must run before setNoteIndex, which dereferences both arrays; calling it again undoes any
	 * shifting done so far.
	 */
	public void initializeIndex(int scale) {
		switch(scale) {
		case Scale.SCALE_MAJOR:
			keyIndex = new int[keyIndex_Major.length];
			noteIndex = new int[noteIndex_Major.length];
			for(int i=0; i<keyIndex.length; i++) {
				keyIndex[i] = keyIndex_Major[i];
				noteIndex[i] = noteIndex_Major[i];
			}
			break;
		case Scale.SCALE_MINOR_NATURAL:
			keyIndex = new int[keyIndex_Minor_n.length];
			noteIndex = new int[noteIndex_Minor_n.length];
			for(int i=0; i<keyIndex.length; i++) {
				keyIndex[i] = keyIndex_Minor_n[i];
				noteIndex[i] = noteIndex_Minor_n[i];
			}
			break;
		case Scale.SCALE_MINOR_HARMONIC:
			keyIndex = new int[keyIndex_Minor_h.length];
			noteIndex = new int[noteIndex_Minor_h.length];
			for(int i=0; i<keyIndex.length; i++) {
				keyIndex[i] = keyIndex_Minor_h[i];
				noteIndex[i] = noteIndex_Minor_h[i];
			}
			break;
		case Scale.SCALE_MINOR_MELODIC:
			keyIndex = new int[keyIndex_Minor_h.length];
			noteIndex = new int[noteIndex_Minor_h.length];
			for(int i=0; i<keyIndex.length; i++) {
				keyIndex[i] = keyIndex_Minor_m[i];
				noteIndex[i] = noteIndex_Minor_m[i];
			}
			break;
		}
	}
	
	/**
	 * Major trace: keys {5,7,9,11,13} step to 6, 8, 10, 12, 14. Since (10-10)%14 == 0, the 10
	 * moves on to 11, giving {6,8,11,12,14}. The gaps {2,3,1,2}, counted from firstNoteIndex 4,
	 * give noteIndex {4,6,9,10,12}.
	 */
	public void setNoteIndex() {
		int tempNoteIndex[] = new int[noteIndex.length];
		int tempInterval[] = new int[noteIndex.length - 1];
		
		int i;
		for(i=0; i<keyIndex.length; i++) {
			keyIndex[i]++;
			// skip the missing black key between B and C, and between E and F
			if( (keyIndex[i] - flag_betweenBandC) % 14 == 0 )
				keyIndex[i]++;
			else if( (keyIndex[i] - flag_betweenEandF) % 14 == 0)
				keyIndex[i]++;
		}
		
		for(i=0; i<tempInterval.length; i++) {
			tempInterval[i] = keyIndex[i + 1] - keyIndex[i];
		}
		// Starting from firstNoteIndex keeps the first note fixed while the later notes follow the
		// new key gaps.
		tempNoteIndex[0] = firstNoteIndex;
		for(i=0; i<tempInterval.length; i++) {
			tempNoteIndex[i + 1] = tempNoteIndex[i] + tempInterval[i];
		}
		
		for(i=0; i<tempNoteIndex.length; i++) {
			noteIndex[i] = tempNoteIndex[i];
		}
	}
	
	/**
	 * Mirrors an index in the upper half back toward 0, as Scale.getOrganizedIndex does. For
	 * length 9, 6 maps to 2 and 8 maps to 0, while 4 stays 4 (9/2 = 4, 8-4 = 4).
	 */
	public int getArrayIndex(int myIndexOfNote, int arrayLength) {
		int tempIndex;
		if(myIndexOfNote >= arrayLength / 2) {
			tempIndex = (arrayLength - 1) - myIndexOfNote;
		} else {
			tempIndex = myIndexOfNote;
		}
		
		return tempIndex;
	}
}
