/*
 * Shows the pitch sung into the default microphone. TarsosDSP estimates it with FFT_YIN on
 * 1024-sample buffers at 22050 Hz, and the view draws the nearest semitone name, that semitone's
 * table frequency and the measured frequency as letter and digit bitmaps. The dispatcher thread
 * stores each estimate in myPitchThread.micHz, and MyPitchThread copies it into a message about
 * every 10 ms. MyPitchHandler then calls findPitch and invalidate, and onDraw reads resultPitch,
 * resultHz and micResult. A message whose what is 666 stops polling and audio and recycles the
 * bitmaps.
 */
package com.obrolio.myvocaltrainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyPitch extends View {
    Context context;

    MyPitchThread myPitchThread;
    MyPitchHandler myPitchHandler;
    /**
     * While true, MyPitchThread keeps posting readings; the 666 stop message clears it.
     */
    public boolean flag;

    // AudioDispatcher
    AudioDispatcher dispatcher;

    /**
     * Screen width and height given by the caller; every bitmap size and draw position is a
     * fraction of these.
     */
    private int w, h;
    Bitmap[] pic_Num;
    Bitmap[] pic_Alphabet;
    Bitmap pic_Background;

    // Pitch
    private List<Double> frequency;
    /**
     * Each note array holds seven octaves, entry i being entry 0 doubled i times, e.g. frequency_A
     * is 110, 220, 440 … 7040 Hz.
     */
    private double[] frequency_A;
    private double[] frequency_As;
    private double[] frequency_B;
    private double[] frequency_C;
    private double[] frequency_Cs;
    private double[] frequency_D;
    private double[] frequency_Ds;
    private double[] frequency_E;
    private double[] frequency_F;
    private double[] frequency_Fs;
    private double[] frequency_G;
    private double[] frequency_Gs;
    /**
     * Parallel to frequency: the name at index k labels the frequency at index k, so both lists
     * must keep 84 entries in the same order.
     */
    private List<String> pitchNowList;

    private String resultPitch;
    private int resultHz;
    /**
     * Last measured frequency truncated to whole hertz; it is -1 when the detector found no pitch,
     * because micHz holds the raw estimate.
     */
    private int micResult;

    float POSITION_PITCH_X;
    float POSITION_PITCH_Y;
    float POSITION_Hz_X;
    float POSITION_Hz_Y;
    float POSITION_MIC_X;
    float POSITION_MIC_Y;

    public MyPitch(Context context, int w, int h) {
        super(context);
        this.w = w;
        this.h = h;
        this.context = context;
        this.flag = true;

        // Order matters: initializeConstant reads glyph sizes from these bitmaps, and
        // initializePitchNowList sizes its loop from frequency_A.
        initializeBitmap();     // initialize bitmap Image
        initializePitch();      // initialize hz data
        initializePitchNowList();
        initializeConstant();

        // The handler is created before the thread that posts to it; Handler's no-argument
        // constructor binds it to the looper of the thread running this constructor, so
        // handleMessage runs there.
        myPitchHandler = new MyPitchHandler(this);
        myPitchThread = new MyPitchThread(myPitchHandler);
        myPitchThread.start();

        // Audio capture starts last, after myPitchThread exists, because the pitch callback writes
        // into its micHz field.
        getMicPitch();
    }

    private void initializeBitmap() {
        pic_Background = imgResize(BitmapFactory.decodeResource(getResources(), R.drawable.my_pitch_background));

        float ratio_NumX = 0.06944445F;   // 전체 이미지 너비 대비 하나의 이미지 너비 비율
        // With w = 1080, 0.06944445 × 1080 truncates to 75 and doubles to 150 px; h = 1920
        // likewise gives 150 px of height.
        int widthOfNum = (int)(ratio_NumX * w) * 2;

        float ratio_NumY = 0.0390625F;  // 전체 이미지 높이 대비 하나의 이미지 높이 비율
        int heightOfNum = (int)(ratio_NumY * h) * 2;

        pic_Num = new Bitmap[10];
        pic_Num[0] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_0), widthOfNum, heightOfNum);
        pic_Num[1] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_1), widthOfNum, heightOfNum);
        pic_Num[2] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_2), widthOfNum, heightOfNum);
        pic_Num[3] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_3), widthOfNum, heightOfNum);
        pic_Num[4] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_4), widthOfNum, heightOfNum);
        pic_Num[5] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_5), widthOfNum, heightOfNum);
        pic_Num[6] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_6), widthOfNum, heightOfNum);
        pic_Num[7] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_7), widthOfNum, heightOfNum);
        pic_Num[8] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_8), widthOfNum, heightOfNum);
        pic_Num[9] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.num_9), widthOfNum, heightOfNum);

        // Letter glyphs are ordered C, D, E, F, G, A, B, with the sharp sign at the last index;
        // setResultPitch maps letters to these indexes.
        pic_Alphabet = new Bitmap[8];
        pic_Alphabet[0] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_c), widthOfNum, heightOfNum);
        pic_Alphabet[1] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_d), widthOfNum, heightOfNum);
        pic_Alphabet[2] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_e), widthOfNum, heightOfNum);
        pic_Alphabet[3] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_f), widthOfNum, heightOfNum);
        pic_Alphabet[4] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_g), widthOfNum, heightOfNum);
        pic_Alphabet[5] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_a), widthOfNum, heightOfNum);
        pic_Alphabet[6] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_b), widthOfNum, heightOfNum);
        pic_Alphabet[7] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_sharp), widthOfNum, heightOfNum);
    }

    private void initializePitch() {
        frequency_A = new double[7];
        frequency_As = new double[7];
        frequency_B = new double[7];
        frequency_C = new double[7];
        frequency_Cs = new double[7];
        frequency_D = new double[7];
        frequency_Ds = new double[7];
        frequency_E = new double[7];
        frequency_F = new double[7];
        frequency_Fs = new double[7];
        frequency_G = new double[7];
        frequency_Gs = new double[7];

        // multConst counts semitones already placed after A-sharp, so each following note's base
        // is 110 × 2^(k/12) with k one higher than the last.
        double multConst = 0;

        // A
        frequency_A[0] = 110;
        for(int i=1; i<frequency_A.length; i++) {
            frequency_A[i] = frequency_A[i-1] * 2;
        }
        // As
        frequency_As[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_As.length; i++) {
            frequency_As[i] = frequency_As[i-1] * 2;
        }
        // From here each note is one more semitone above A: B uses k = 2 (about 123.47 Hz), C uses
        // k = 3 (about 130.81 Hz), up to G-sharp with k = 11 (about 207.65 Hz).
        multConst = multConst + 1;
        // B
        frequency_B[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_B.length; i++) {
            frequency_B[i] = frequency_B[i-1] * 2;
        }
        multConst = multConst + 1;
        // C
        frequency_C[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_C.length; i++) {
            frequency_C[i] = frequency_C[i-1] * 2;
        }
        multConst = multConst + 1;
        // Cs
        frequency_Cs[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_Cs.length; i++) {
            frequency_Cs[i] = frequency_Cs[i-1] * 2;
        }
        multConst = multConst + 1;
        // D
        frequency_D[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_D.length; i++) {
            frequency_D[i] = frequency_D[i-1] * 2;
        }
        multConst = multConst + 1;
        // Ds
        frequency_Ds[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_Ds.length; i++) {
            frequency_Ds[i] = frequency_Ds[i-1] * 2;
        }
        multConst = multConst + 1;
        // E
        frequency_E[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_E.length; i++) {
            frequency_E[i] = frequency_E[i-1] * 2;
        }
        multConst = multConst + 1;
        // F
        frequency_F[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_F.length; i++) {
            frequency_F[i] = frequency_F[i-1] * 2;
        }
        multConst = multConst + 1;
        // Fs
        frequency_Fs[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_Fs.length; i++) {
            frequency_Fs[i] = frequency_Fs[i-1] * 2;
        }
        multConst = multConst + 1;
        // G
        frequency_G[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_G.length; i++) {
            frequency_G[i] = frequency_G[i-1] * 2;
        }
        multConst = multConst + 1;
        // Gs
        frequency_Gs[0] = frequency_A[0] * Math.pow(2, (1+multConst)/12);
        for(int i=1; i<frequency_Gs.length; i++) {
            frequency_Gs[i] = frequency_Gs[i-1] * 2;
        }

        // Builds one ascending list, starting from a G-sharp an octave below the tables (about
        // 103.83 Hz) and then running through each octave from A to G-sharp. Removing the last
        // entry leaves 84 values ending at frequency_G[6], about 12544 Hz.
        frequency = new ArrayList<Double>();
        frequency.add(frequency_Gs[0] / 2);
        for(int i=0; i<frequency_A.length; i++) {
            frequency.add(frequency_A[i]);
            frequency.add(frequency_As[i]);
            frequency.add(frequency_B[i]);
            frequency.add(frequency_C[i]);
            frequency.add(frequency_Cs[i]);
            frequency.add(frequency_D[i]);
            frequency.add(frequency_Ds[i]);
            frequency.add(frequency_E[i]);
            frequency.add(frequency_F[i]);
            frequency.add(frequency_Fs[i]);
            frequency.add(frequency_G[i]);
            frequency.add(frequency_Gs[i]);
        }
        frequency.remove(frequency.size()-1);   // drop the topmost Gs
    }
    private void initializePitchNowList() {
        pitchNowList = new ArrayList<String>();
        // Names follow the frequency list: each pass starts with the G-sharp below its A, and C
        // through G take the next octave number, so entries run Gs2, A2, As2, B2, C3 … G9.
        for(int i=0; i<frequency_A.length; i++) {
            pitchNowList.add("Gs" + Integer.toString(i + 2));
            pitchNowList.add("A" + Integer.toString(i + 2));
            pitchNowList.add("As" + Integer.toString(i + 2));
            pitchNowList.add("B" + Integer.toString(i + 2));
            pitchNowList.add("C" + Integer.toString(i + 3));
            pitchNowList.add("Cs" + Integer.toString(i + 3));
            pitchNowList.add("D" + Integer.toString(i + 3));
            pitchNowList.add("Ds" + Integer.toString(i + 3));
            pitchNowList.add("E" + Integer.toString(i + 3));
            pitchNowList.add("F" + Integer.toString(i + 3));
            pitchNowList.add("Fs" + Integer.toString(i + 3));
            pitchNowList.add("G" + Integer.toString(i + 3));
        }
    }
    private void initializeConstant() {
        // Pitch text starts one glyph width left of centre, so the letter and the digit drawn 0.7
        // widths after it sit roughly centred; it is also vertically centred.
        POSITION_PITCH_X = 0.5f*w - pic_Alphabet[0].getWidth();   // pitch 이미지 한글자당 x위치
        POSITION_PITCH_Y = 0.5f*h - 0.5f*pic_Alphabet[0].getHeight();  // pitch y위치

        // The Hz readout begins at a quarter of the width on the quarter-height line; the mic
        // readout uses the same x on the three-quarter line.
        POSITION_Hz_X = 0.125f*w*2;  // hz 이미지 한글자당 x위치
        POSITION_Hz_Y = 0.25f*h - 0.5f*pic_Num[0].getHeight();   // hz y위치

        POSITION_MIC_X = 0.125f*w*2;
        POSITION_MIC_Y = 0.75f*h + 0.5f*pic_Num[0].getHeight();
    }

    /* Custom Method */
    // Resize Image
    private Bitmap imgResize(Bitmap bm) {
        return Bitmap.createScaledBitmap(bm, w, h, true);
    }
    private Bitmap imgResize(Bitmap bm, int ratio_width, int ratio_height) {
        return Bitmap.createScaledBitmap(bm, w/ratio_width, h/ratio_height, true);
    }
    private Bitmap imgResizeDirect(Bitmap bm, int width, int height) {
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
    // Recycle Bitmap
    public void recycleBitmap() {
        // Each slot is nulled after recycling; onDraw checks pic_Background and the first glyph of
        // each array for null, so a redraw after the stop message draws nothing from them.
        pic_Background.recycle();
        pic_Background = null;
        for(int i=0; i<pic_Num.length; i++) {
            pic_Num[i].recycle();
            pic_Num[i] = null;
        }
        for(int i=0; i<pic_Alphabet.length; i++) {
            pic_Alphabet[i].recycle();
            pic_Alphabet[i] = null;
        }
        System.gc();
    }
    // Draw Result
    private void setResultHz(Canvas canvas, int pitch, float x, float y) {
        String resultHzChars = Integer.toString(pitch);
        char[] charsHz = resultHzChars.toCharArray();
        int[] numArray = new int[charsHz.length];

        for(int i=0; i<numArray.length; i++) {
            // Subtracting 48, the code of '0', turns each digit character into its pic_Num index,
            // and digits overlap at 0.7 of a glyph width. Only non-negative numbers map to valid
            // indexes, and onDraw reaches this only once micResult is at least 103.
            numArray[i] = charsHz[i] - 48;
            canvas.drawBitmap(pic_Num[numArray[i]], i * pic_Num[numArray[i]].getWidth() * 0.7f + x, y, null);
        }
    }

    private void setResultPitch(Canvas canvas, String pitch, float x, float y) {
        char[] charsPitch = pitch.toCharArray();
        boolean isThereSharp = false;

        // Names come from pitchNowList, such as "A3" or "As3": the first character picks the
        // letter glyph and the last character is a one-digit octave.
        Bitmap p = pic_Alphabet[0]; // init Bitmap
        // char[0] => Pitch Alphabet
        switch (charsPitch[0]) {
            case 'A' : {
                p = pic_Alphabet[5];
                break;
            }
            case 'B' : {
                p = pic_Alphabet[6];
                break;
            }
            case 'C' : {
                p = pic_Alphabet[0];
                break;
            }
            case 'D' : {
                p = pic_Alphabet[1];
                break;
            }
            case 'E' : {
                p = pic_Alphabet[2];
                break;
            }
            case 'F' : {
                p = pic_Alphabet[3];
                break;
            }
            case 'G' : {
                p = pic_Alphabet[4];
                break;
            }
        }
        // check '#'
        if(charsPitch.length > 2) {
            // Three characters means the name carries an "s" for sharp, as in "Cs4", so the octave
            // digit sits at index 2.
            isThereSharp = true;
        }
        if(!isThereSharp) {
            int num = charsPitch[1] - 48;
            canvas.drawBitmap(p, x, y, null);
            canvas.drawBitmap(pic_Num[num], p.getWidth() * 0.7f + x, y, null);
        } else {
            int num = charsPitch[2] - 48;
            canvas.drawBitmap(p, x, y, null);
            // The sharp sign is drawn over the letter at the same x, and the digit moves a full
            // glyph width right instead of 0.7.
            canvas.drawBitmap(pic_Alphabet[pic_Alphabet.length-1], x, y, null);  // '#' image
            canvas.drawBitmap(pic_Num[num], p.getWidth() + x, y, null);
        }

    }

    public static class MyPitchHandler extends Handler {
        /**
         * The view is held weakly, so the handler does not keep it reachable.
         */
        private final WeakReference<MyPitch> myPitch;

        public MyPitchHandler(MyPitch myPitch) {
            this.myPitch = new WeakReference<MyPitch>(myPitch);
        }

        @Override
        public void handleMessage(Message msg) {
            MyPitch m = myPitch.get();
            // 666 is the stop request; any other message carries a reading under the key "Hz", as
            // MyPitchThread posts it.
            if(msg.what == 666) {
                // Clearing flag first ends the polling loop, and the interrupt wakes it from its
                // 10 ms sleep; recycling here makes onDraw see the nulled bitmaps.
                m.flag = false;                // pitchFlag -> false
                m.myPitchThread.interrupt();    // interrupt Thread
                m.recycleBitmap();              // recycleBitmap
                // Stop AudioDisPatcher
                if(m.dispatcher != null && !m.dispatcher.isStopped())
                    m.dispatcher.stop();
            } else {
                int hz = msg.getData().getInt("Hz");
                // findPitch updates the result fields and invalidate schedules onDraw to show
                // them.
                m.findPitch(hz);
                m.invalidate();
            }
        }
    }

    class MyPitchThread extends Thread {
        MyPitchHandler myPitchHandler;
        /**
         * Written by the dispatcher's pitch callback and read here on each pass.
         */
        public float micHz = 0;

        int pitch = 0;

        public MyPitchThread(MyPitchHandler myPitchHandler) {
            this.myPitchHandler = myPitchHandler;
        }

        public void run() {
            Time.update();

            // A message is posted on every pass whether or not the reading changed, so the view
            // redraws about every 10 ms while flag is true.
            while(flag) {
                // The cast truncates, e.g. 219.8 Hz becomes 219; an unpitched -1 stays -1.
                pitch = (int)micHz;
                Message msg = new Message();
                Bundle bundle = new Bundle();

                bundle.putInt("Hz", pitch);
                msg.setData(bundle);

                myPitchHandler.sendMessage(msg);
                try {
                    // An interrupt ends the sleep early; the exception is ignored, and the loop
                    // exits on the next flag check.
                    sleep(10);
                } catch (Exception e) {}
            }
        }
    }

    private void getMicPitch() {
        // 22050 Hz sample rate, 1024-sample buffers, no overlap; the PitchProcessor below uses the
        // same rate and buffer size.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0);

        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result,AudioEvent e){
                // Runs on the dispatcher thread for each buffer; getPitch returns -1 when no pitch
                // is found.
                myPitchThread.micHz = result.getPitch();
            }
        };
        AudioProcessor p = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050, 1024, pdh);
        dispatcher.addAudioProcessor(p);

        // The dispatcher's read loop runs on its own thread until the handler calls stop.
        new Thread(dispatcher,"Audio Dispatcher").start();
    }
    private void findPitch(int hz) {
        int index = 0;
        int tempIndex = 0;
        // min starts at the distance to the first entry, which the loop also visits, so index 0 is
        // the fallback.
        int min = (int)Math.abs(hz - frequency.get(0));
        int temp;
        double savedHz;
        Iterator<Double> i = frequency.iterator();
        while(i.hasNext()) {
            savedHz = i.next();
            temp = Math.abs(hz - (int)savedHz);
            // <= lets a tie go to the later, higher entry. E.g. hz = 200: G3 (196) is 4 away and
            // Gs3 (about 207.65, truncated to 207) is 7 away, so index stays at G3 and resultHz
            // becomes 196.
            if(temp <= min) {
                min = temp;
                index = tempIndex;
            }
            tempIndex++;
        }

        // The raw reading is kept separately so onDraw can show it and use it as the display
        // threshold.
        micResult = hz;
        double tempHz = frequency.get(index);
        resultHz = (int)tempHz;

        resultPitch = pitchNowList.get(index);
    }

    /* Override Method */
    @Override
    protected void onDraw(Canvas canvas) {

        if (pic_Background != null)
            canvas.drawBitmap(pic_Background, 0, 0, null);

        // Pitch Alphabet, Read Numbers
        if(resultPitch == null || pic_Alphabet[0] == null || pic_Num[0] == null) {
            return;
        }

        // 103 sits just under the lowest table entry (about 103.83 Hz), so a -1 reading and
        // anything lower leave only the background drawn.
        if(micResult >= 103) {
            setResultPitch(canvas, resultPitch, POSITION_PITCH_X, POSITION_PITCH_Y);
            setResultHz(canvas, resultHz, POSITION_Hz_X, POSITION_Hz_Y);
            setResultHz(canvas, micResult, POSITION_MIC_X, POSITION_MIC_Y);
        }

    }
}
