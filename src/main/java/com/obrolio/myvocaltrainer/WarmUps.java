/*
 * A custom View runs a singing warm-up. It reads its settings from the launching Intent and loads
 * the bitmaps, a guide track, notes, two keyboards, a trainer and one ResultOX per note. On the
 * first touch it starts microphone pitch detection, the trainer and result threads, an animation
 * thread and a repeating timer. TarsosDSP pitch values go to AnimThread's handler as thisHz. The
 * animation loop turns thisHz into the cursor position and into each note's error, then posts 9999
 * so WarmUpsHandler redraws on the UI thread. Notes report their accuracy to WarmUpsHandler, which
 * updates the O/X counts and the best and worst notes. Each timer tick moves to the next scale,
 * and message 666 stops the timer, player and threads and recycles every bitmap.
 */
package com.obrolio.myvocaltrainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class WarmUps extends View {
    /** Definition about activity */
    // Data received from ChooseTrainer
    // or Options
    private int value_trainer;
    /**
     * value_speed (0–3) sets bpm and picks the guide track. value_scale sets the note count, guide
     * track, timer period and rating thresholds.
     */
    private int value_speed;
    private int value_scale;
    private int value_level;
    private int value_offset;
    private int value_theme;
    private int value_octave;

    // View size
    private int w, h;

    // External Handler
    public final Act_WarmUps.Activity_WarmUpsHandler activity_warmUpsHandler;
    // Internal Handler
    public final WarmUpsHandler warmUpsHandler;

    /** Handler */
    public static class WarmUpsHandler extends Handler {
        // External reference
        private final WeakReference<WarmUps> warmUps;

        // Constructor
        public WarmUpsHandler(WarmUps warmUps) {
            // The view is held through a WeakReference, so messages waiting in the queue do not
            // keep it strongly reachable.
            this.warmUps = new WeakReference<WarmUps>(warmUps);
        }

        // Handling
        @Override
        public void handleMessage(Message msg) {
            WarmUps w = warmUps.get();
            // Code 666 ends the session. It stops the timer, the guide player, the animation
            // thread, the trainer and every result thread, then frees the bitmaps and the
            // microphone dispatcher.
            if(msg.what == 666) {
                // If the timer is running
                if (w.timer != null) {
                    // The timer exists only after the first touch, so a shutdown before any touch
                    // skips this block.
                    w.timer.cancel();
                    w.timer = null;
                }

                // Sound and thread
                w.piano.stop(); w.piano.release();
                // Clearing the flag ends the loop, and interrupt wakes the thread if it is inside
                // its 10 ms sleep.
                w.animThread.flag = false; w.animThread.interrupt();
                w.trainer.flag = false; w.trainer.interrupt();
                for(int i = 0; i < w.resultOX.length; i++) {
                    w.resultOX[i].flag = false;
                    w.resultOX[i].interrupt();
                }

                // Deallocate memory
                w.recycleBitmap();
                // The dispatcher is null until the first touch starts the microphone.
                if(w.dispatcher != null && !w.dispatcher.isStopped())
                    w.dispatcher.stop();
            }
            // Accuracy result of a note
            else if (msg.what != 9999){
                // Any code other than 666 and 9999 is read as a note report. Its bundle carries
                // the note's accuracy, compared later against percentage thresholds, and the
                // note's position in note[].
                float receivedAccuracy = msg.getData().getFloat("Accuracy");
                int receivedIndex = msg.getData().getInt("Index");

                // Flags the ResultOX at the same index as the note, because the resultOX, accuracy
                // and note arrays share one indexing.
                w.resultOX[receivedIndex].resultGO = true;
                w.updateAccuracy(receivedIndex, receivedAccuracy);

                // Move to next scale
                if((receivedIndex == (w.note.length - 1))) {
                    // A report from the last note ends one scale. progress starts at 1, so the
                    // 25th finished scale makes it 26. That passes the limit and stops both the
                    // animation loop and the timer, which matches the "/25" shown on the panel.
                    w.progress++;
                    if(w.progress > 25) {
                        w.animThread.flag = false;
                        w.timer.cancel();
                    }
                }

                // invalidate is called here on the UI thread, where the handler was created.
                w.invalidate();
            }
            // Moving note bitmaps
            else {
                // Drawing!
                w.invalidate();
            }
        }
    }

    /** Parsing the Intent data from Choose Trainer Activity **/
    private void parseIntent(Intent intent) {
        // Bundle.getInt returns 0 for a missing key, so a missing setting falls back to its first
        // option.
        Bundle bun = intent.getExtras();
        value_trainer = bun.getInt("Trainer");
        value_speed = bun.getInt("Speed");
        value_scale = bun.getInt("Scale");
        value_level = bun.getInt("Level");
        value_offset = bun.getInt("Offset");
        value_theme = bun.getInt("Theme");
        value_octave = bun.getInt("Octave");

        // 0 --> 80bpm, 1 --> 120bpm, 2 --> 160bpm, 3 --> 200bpm
        bpm = 80 + 40*value_speed;
        // 0 --> 0.1s, 1 --> 0.15s, 2 --> 0.2s
        offset = 0.1f + value_offset*0.05f;
        // 0 --> 95%, 1 --> 96.8%, 2 --> 98.5%
        switch(value_level) {
            // value_level picks the pass threshold. A level outside 0–2 leaves nowLevel at its
            // default of 0.0.
            case 0:
                nowLevel = LEVEL_EASY;
                break;
            case 1:
                nowLevel = LEVEL_NORMAL;
                break;
            case 2:
                nowLevel = LEVEL_HARD;
        }
    }

    /** Initializing process **/
    public WarmUps(Context context, int w, int h, Intent intent,
                   Act_WarmUps.Activity_WarmUpsHandler activity_warmUpsHandler) {
        super(context);
        // The size must be stored before initialize, because every bitmap and length is scaled
        // from w and h.
        this.w = w; this.h = h;
        this.activity_warmUpsHandler = activity_warmUpsHandler;
        // Initialized for thread operation
        isPlaying = false; isStarted = false; needResult = false;
        // The handler is created before initialize, because each Note and the AnimThread are given
        // it there.
        warmUpsHandler = new WarmUpsHandler(this);
        // Parsing Intent data
        parseIntent(intent);
        // Iniitlize components
        initialize(context);
    }

    // Initializing components
    private void initialize(Context context) {
        // Theme
        initializeTheme(value_theme);
        // Cursor
        pic_Cursor = BitmapFactory.decodeResource(getResources(), R.drawable.warmups_cursor2);
        // The ratio form divides the view size. With a 1080×1920 view the cursor is 135×137
        // pixels.
        pic_Cursor = imgResize(pic_Cursor, 8, 14);
        // Panel
        pic_Panel = BitmapFactory.decodeResource(getResources(), R.drawable.panel_warmups);
        // The panel covers the top third of the view. It is drawn over the notes, and the trainer,
        // button and text are placed against its bottom edge.
        pic_Panel = imgResizeDirect(pic_Panel, w, h / 3);
        // Finish Button
        pic_ButtonFinish = BitmapFactory.decodeResource(getResources(), R.drawable.button_finish);
        pic_ButtonFinish = imgResizeDirect(pic_ButtonFinish, w/3, w/3);

        // Initialize button
        pic_Touch2Start = BitmapFactory.decodeResource(getResources(), R.drawable.touch_to_start);
        // The start prompt fills the whole view, and onDraw draws it last until the first touch.
        pic_Touch2Start = imgResize(pic_Touch2Start);
        btn_finish = new CustomButton(pic_ButtonFinish);
        // Note-cursor relationship
        LENGTH_MOVE_X = (float)w / 16;
        // LENGTH_MOVE_X is one sixteenth of the width, which is the cursor step per pitch index.
        // leftEndIndex is the lowest pitch index of that window.
        leftEndIndex = 0;
        // Note vertical location
        ox_PosY = 0.8046875f*h;
        // 0.8046875 --> keyboard(Accidental) position
        // 0.25 --> keyboard size
        // Speed of note
        noteSpeed = h*0.8046875f*0.25f*(0.2f*bpm/120.0f);
        // noteSpeed grows with bpm. With h = 1920 at 120 bpm it is 1920 × 0.8046875 × 0.25 × 0.2 =
        // 77.25 per animation pass, and at 80 bpm it is two thirds of that. The best and worst
        // trackers start at opposite extremes, so the first report replaces the best. It also
        // replaces the worst unless it is exactly 100.
        bestIndex = 0; worstIndex = 0;
        bestAccuracy = 0.0f; worstAccuracy = 100.0f;
        bestNote = "C3"; worstNote = "C3";

        // Scale and noteController must exist before noteInitialize, which asks them for the note
        // count and each note's pitch.
        scale = new Scale(value_scale, value_octave);
        initializeSound(context);

        // NoteController
        noteController = new NoteController(value_scale);
        noteController.initializeIndex(value_scale);
        // Note
        noteInitialize(context);
        // Keyboard
        keyboard1 = new WarmUpsKeyboard(context, value_theme, value_scale, w, h, noteController);
        // Both keyboards share one noteController and are always moved together by BitmapMoving.
        // Only their start position differs.
        keyboard1.initializeFirstPosition(true);
        keyboard2 = new WarmUpsKeyboard(context, value_theme, value_scale, w, h, noteController);
        keyboard2.initializeFirstPosition(false);
        // Progress
        progress = 1;
        // Thread
        animThread = new AnimThread(warmUpsHandler);
        // Accuracy
        accuracy = new boolean[note.length];
        // Trainer
        trainer = new Trainer(context, value_trainer, w, h);
        // EMPTY is the neutral bubble; accuracyCheck also returns it for an unknown scale.
        accuracyNumber = trainer.EMPTY;
        // Music text is drawn at the trainer's height offset. textX is never assigned here, so it
        // stays at 0.
        textY = trainer.getHeight();
        // ResultOX
        resultOX = new ResultOX[note.length];
        // One ResultOX per note, so the same index i reaches the note, its accuracy flag and its
        // O/X mark.
        for (int i = 0; i < resultOX.length; i++)
            resultOX[i] = new ResultOX(context, w, h);
    }

    // Initialize background
    private void initializeTheme(int value_theme) {
        // A theme outside 0–2 leaves pic_Background null, and onDraw skips a null background.
        switch(value_theme) {
            case 0:
                pic_Background = BitmapFactory.decodeResource(getResources(), R.drawable.warmups_background_moon);
                pic_Background = imgResize(pic_Background);
                break;
            case 1:
                pic_Background = BitmapFactory.decodeResource(getResources(), R.drawable.warmups_background_pastel);
                pic_Background = imgResize(pic_Background);
                break;
            case 2:
                pic_Background = BitmapFactory.decodeResource(getResources(), R.drawable.warmups_background_pastel);
                pic_Background = imgResize(pic_Background);
                break;
        }
    }

    // Initializing notes
    private void noteInitialize(Context context) {
        // Load picture (default yellow)
        final float ONE_NOTE_HEIGHT = 0.8046875f * 0.25f;
        // The note height equals one keyboard slot. For h = 1920 that is (int)(1920 × 0.201171875)
        // = 386 pixels, and the width is w/8.
        int heightOfNote = (int) (h * ONE_NOTE_HEIGHT);
        Bitmap pic_Note = BitmapFactory.decodeResource(getResources(), R.drawable.note_yellow);
        pic_Note = imgResizeDirect(pic_Note, w/8, heightOfNote);

        // Assign Note values
        note = new Note[scale.getNoteArrayLength(value_scale)];
        // All notes share the one scaled bitmap and the handler. goToFirstYpos puts each note at
        // its starting height.
        for(int i = 0; i < note.length; i++) {
            note[i] = new Note(pic_Note, LENGTH_MOVE_X, w, h, i, offset, warmUpsHandler);
            note[i].goToFirstYpos();
        }
        // Example: 15 notes give 15/2 + 1 = 8, and 8 notes give 8/2 + 2 = 6.
        if(note.length % 2 != 0) noteAssignmentValue = note.length / 2 + 1;
        else noteAssignmentValue = note.length / 2 + 2;
        // Assign pitch (original position)
        for(int i = 0; i < note.length; i++) {
            // getArrayIndex maps the note's slot to a position in keyIndex. The key found there
            // selects the frequency from scale.
            note[i].setPitch(scale.getPitchHz(
                    noteController.keyIndex[noteController.getArrayIndex(i, note.length)]
            ));
        }
    }

    // Assign audio file
    private void initializeSound(Context context) {
        // The plain player stays in place only when scale or speed matches no case below; a guide
        // track that replaces it releases it.
        piano = new MediaPlayer();
        // The bare player is kept only so it can be compared after the switch below.
        // MediaPlayer.create returns a new object for any matched case.
        MediaPlayer plain = piano;
        // Major
        if(value_scale == Scale.SCALE_MAJOR) {
            switch (value_speed) {
                case 0:
                    piano = MediaPlayer.create(context, R.raw.piano_guide_80bpm);
                    break;
                case 1:
                    piano = MediaPlayer.create(context, R.raw.piano_guide_120bpm);
                    break;
                case 2:
                    piano = MediaPlayer.create(context, R.raw.piano_guide_160bpm);
                    break;
                case 3:
                    piano = MediaPlayer.create(context, R.raw.piano_guide_200bpm);
                    break;
            }
        }
        // Natural minor
        else if(value_scale == Scale.SCALE_MINOR_NATURAL) {
            switch (value_speed) {
                case 0:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_n_80bpm);
                    break;
                case 1:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_n_120bpm);
                    break;
                case 2:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_n_160bpm);
                    break;
                case 3:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_n_200bpm);
                    break;
            }
        }
        // Harmonic minor
        else if(value_scale == Scale.SCALE_MINOR_HARMONIC) {
            switch (value_speed) {
                case 0:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_h_80bpm);
                    break;
                case 1:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_h_120bpm);
                    break;
                case 2:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_h_160bpm);
                    break;
                case 3:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_h_200bpm);
                    break;
            }
        }
        //Melodic minor
        else if(value_scale == Scale.SCALE_MINOR_MELODIC) {
            switch (value_speed) {
                case 0:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_m_80bpm);
                    break;
                case 1:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_m_120bpm);
                    break;
                case 2:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_m_160bpm);
                    break;
                case 3:
                    piano = MediaPlayer.create(context, R.raw.piano_minor_m_200bpm);
                    break;
            }
        }
        // When a guide track replaced the bare player, the bare one is released here so that only
        // piano stays live.
        if(piano != plain) plain.release();
        // When the guide track finishes, the activity's handler gets 666, the same code the finish
        // button sends.
        piano.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity_warmUpsHandler.sendEmptyMessage(666);
            }
        });
    }

    // Deallocate memory
    public void recycleBitmap() {
        // Bitmaps are recycled and then nulled. onDraw checks these fields for null before
        // drawing, so a redraw after shutdown skips them.
        pic_Background.recycle(); pic_Background = null;
        pic_Cursor.recycle(); pic_Cursor = null;
        pic_Panel.recycle(); pic_Panel = null;
        pic_Touch2Start.recycle(); pic_Touch2Start = null;
        btn_finish.recycleBitmap();
        pic_ButtonFinish.recycle(); pic_ButtonFinish = null;
        keyboard1.recycleBitmap(); keyboard2.recycleBitmap();
        for(int i = 0; i < note.length; i++)
            note[i].recycleBitmap();
        trainer.recycleBitmap();
        for(int i = 0; i < resultOX.length; i++)
            resultOX[i].recycleBitmap();
        // System.gc only asks the VM to collect. It does not force the freed bitmaps to go at
        // once.
        System.gc();
    }

    /* View variables */
    // View : For movement
    private float LENGTH_MOVE_X;

    // View : pitch, moving, cursor
    float cursorX;
    /**
     * offset is in seconds (0.1–0.2), set from the options, and is passed to each Note.
     */
    float offset;
    /**
     * noteSpeed is the distance a note's y moves in each AnimThread pass, set once in initialize.
     */
    float noteSpeed;

    // Result of singing
    boolean[] accuracy;
    /**
     * resultOX is indexed like note[], and each element runs as its own thread once started.
     */
    private ResultOX[] resultOX;
    private float ox_PosY;

    // Accuracy level
    private final float LEVEL_EASY = 95.0f;
    /**
     * The thresholds are percentages compared with >=. At 96.8 a note scoring 96.8 counts as O and
     * 96.7 counts as X.
     */
    private final float LEVEL_NORMAL = 96.8f;
    private final float LEVEL_HARD = 98.5f;

    /**
     * nowLevel holds the threshold chosen from value_level, and updateAccuracy tests each report
     * against it.
     */
    float nowLevel;

    // View : keyboard
    WarmUpsKeyboard keyboard1;
    WarmUpsKeyboard keyboard2;
    // View : music information
    private int progress;
    /**
     * textX and textY give the position of the scale text drawn over the panel.
     */
    private float textX;
    private float textY;
    /**
     * The O and X totals add up over every scale of the session and are never reset. getInfomation
     * copies them out.
     */
    private int count_O;
    private int count_X;

    /* Thread variables */
    // Timer
    Timer timer; private int bpm;
    // Trainer
    Trainer trainer; private int accuracyNumber;
    // Play
    boolean isPlaying;
    /**
     * isStarted makes the microphone, trainer and result threads start only once, on the first
     * touch.
     */
    boolean isStarted;
    // 점수 측정 부분 - 스레드에서!
    boolean needResult;

    /**
     * bestIndex and worstIndex hold the folded note position after updateAccuracy rewrites them.
     * They are not the raw index into note[].
     */
    private int bestIndex;
    private int worstIndex;
    private float bestAccuracy;
    private float worstAccuracy;
    private String bestNote;
    private String worstNote;

    /* General variables */
    // View : picture
    private Bitmap pic_Cursor;
    private Bitmap pic_Panel;
    private Bitmap pic_Background;
    private Bitmap pic_ButtonFinish;
    private Bitmap pic_Touch2Start;
    // View : button
    CustomButton btn_finish;

    // Note-cursor relationship
    // View : varibaleas for Notes
    private Note[] note;
    /**
     * The cursor window runs from leftEndIndex to leftEndIndex + 16, which is 17 pitch indices.
     * changeLeftEndIndex moves it forward on each timer tick.
     */
    private int leftEndIndex;
    /**
     * noteAssignmentValue is computed in noteInitialize from the note count.
     */
    private int noteAssignmentValue;
    // Value : note index (pitch)
    private NoteController noteController;
    // Value : notes
    private Scale scale;
    // Sound
    private MediaPlayer piano;
    // Thread
    AnimThread animThread;
    // Thread : Get microphone input (pitch) - using library
    AudioDispatcher dispatcher;

    /** Microphone input **/

    // Start pitch detection on the default microphone
    private void getMicPitch() {
        // The sample rate is 22050 Hz with 1024-sample buffers and no overlap. Each buffer covers
        // about 46 ms, which gives roughly 21.5 pitch results per second.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0);
        PitchDetectionHandler pdh = new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                // handlePitch runs on the dispatcher's thread. The message hands the pitch to
                // animHandler, which writes thisHz for the animation loop.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putFloat("Hz", result.getPitch());
                msg.setData(data);
                // Pass the detected pitch to the animation thread
                animThread.animHandler.sendMessage(msg);
            }
        };
        // The processor's sample rate and buffer size must match the dispatcher's, or the frames
        // would be misread.
        AudioProcessor p = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, 22050, 1024, pdh);
        dispatcher.addAudioProcessor(p);
        // The dispatcher's read loop blocks, so it gets its own thread. Message 666 stops it.
        new Thread(dispatcher, "Audio Dispatcher").start();
    }

    /** Result information **/

    public Intent getInfomation(Intent intent) {
        // Copies the session summary into the given intent and returns that same object.
        intent.putExtra("Trainer", value_trainer);
        intent.putExtra("O", count_O);
        intent.putExtra("X", count_X);
        intent.putExtra("BestNote", bestNote);
        intent.putExtra("WorstNote", worstNote);
        intent.putExtra("Theme", value_theme);
        return intent;
    }

    /** Bitmap methods **/

    private Bitmap imgResize(Bitmap bitmap) {
        // Stretches the bitmap to the full view, ignoring its aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private Bitmap imgResize(Bitmap bitmap, int ratio_width, int ratio_height) {
        // Integer division: for a 1080-wide view, ratio_width 8 gives 135 pixels.
        return Bitmap.createScaledBitmap(bitmap, w / ratio_width, h / ratio_height, true);
    }

    private Bitmap imgResizeDirect(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Thread methods (1) - pitch image **/

    private float updateCursorPosition(double micFrequency) {
        // The cursor x comes from the pitch's place between two neighbouring scale pitches.
        // Example: a frequency halfway between pitch(left+4) and pitch(left+5) stops the loop at i
        // = 5. That gives cursor index 3 and detail 0.5, so x = 3.5 × w/16, which is 236.25 for w
        // = 1080.
        float result;
        int i, indexOfCursor = 0, indexOfpitch = 0;

        // Check the [micFrequency] is in note section
        if ((micFrequency < scale.getPitchHz(leftEndIndex))
                || (micFrequency > scale.getPitchHz(getRightEndIndex(leftEndIndex))))
            result = cursorX;
            // If so...
        else {
            // The first index whose pitch is at or above the frequency gives the upper neighbour.
            // Subtracting 2 lines the cursor up with the keyboard drawing.
            for (i = 0; i < 17; i++) {
                if (micFrequency <= scale.getPitchHz(leftEndIndex + i)) {
                    indexOfpitch = leftEndIndex + i;
                    indexOfCursor = i - 2;
                    break;
                }
            }
            // detail is the linear fraction from the lower pitch to the upper pitch, in the range
            // 0 to 1.
            double detail = (micFrequency - scale.getPitchHz(indexOfpitch - 1))
                    / (scale.getPitchHz(indexOfpitch) - scale.getPitchHz(indexOfpitch - 1));
            result = (float) ((indexOfCursor + detail) * LENGTH_MOVE_X);
        }
        return result;
    }

    private void changeLeftEndIndex() {
        // This runs after setNoteIndex on each timer tick, so keyIndex[0] already describes the
        // new scale.
        leftEndIndex = leftEndIndex + 1;
        // Skip one more index when the first key lies on the B-C or E-F boundary
        if ((noteController.keyIndex[0] > 5)
                && ((noteController.keyIndex[0] - noteController.flag_betweenBandC) % 14 == 1
                || (noteController.keyIndex[0] - noteController.flag_betweenEandF) % 14 == 1))
            leftEndIndex++;
    }

    private int getRightEndIndex(int leftIndex) {
        // 16 steps past the left end gives the 17-index window that the loop in
        // updateCursorPosition scans.
        return leftIndex + 16;
    }

    /** Drawing part **/

    @Override
    protected void onDraw(Canvas canvas) {
        /** Print myVoice & trainer's advice **/
        Paint p = new Paint();
        // A new Paint is built on every frame. White text at size 50 is used for the scale line.
        p.setTextSize(50);
        p.setColor(Color.WHITE);

        super.onDraw(canvas);

        // Draw order sets what sits on top: background, notes, panel and its contents, keyboards,
        // cursor, O/X marks, then the start prompt over everything.
        if (pic_Background != null)
            canvas.drawBitmap(pic_Background, 0, 0, null);

        for (int i = 0; i < note.length; i++) {
            // The x position comes from noteIndex through the same slot mapping used for pitch, so
            // notes follow the keyboard's layout.
            if (note[i].getBitmap() != null)
                canvas.drawBitmap(note[i].getBitmap(),
                        note[i].getX(noteController.noteIndex[noteController.getArrayIndex(i, note.length)]),
                        note[i].getY(), null);
        }

        if (pic_Panel != null) {
            canvas.drawBitmap(pic_Panel, 0, 0, null);
            // Button
            btn_finish.drawButton(canvas,w - btn_finish.getWidth(), pic_Panel.getHeight() - btn_finish.getWidth());
            // Drawing trainer
            trainer.drawTrainer(canvas, 0, pic_Panel.getHeight() - trainer.getHeight());
            // The speech bubble shows accuracyNumber, which each timer tick replaces with the
            // rating for the scale just finished.
            trainer.drawSpeechBubble(canvas, trainer.getWidth() - LENGTH_MOVE_X,
                    pic_Panel.getHeight() - trainer.getHeight(), accuracyNumber);
            // Drawing music information
            String scaleNow = scale.getCurrentScale(
                    noteController.keyIndex[noteController.getArrayIndex(0, note.length)]);
            String progNum = Integer.toString(progress);
            // Example: "Scale : C (3/25)". The scale name comes from the first slot's key index,
            // and progress counts from 1.
            canvas.drawText("Scale : " + scaleNow + " (" + progNum + "/25)",
                    textX, pic_Panel.getHeight() - p.getTextSize(), p);
        }

        keyboard1.drawKeyboard(canvas);
        keyboard2.drawKeyboard(canvas);

        if (pic_Cursor != null)
            canvas.drawBitmap(pic_Cursor, cursorX, keyboard1.getPosY(), null);

        // Draw O / X
        for (int i = 0; i < resultOX.length; i++)
            if (resultOX[i].pic_X != null && resultOX[i].pic_O != null)
                resultOX[i].drawOX(canvas, accuracy[i],
                        note[i].getX(noteController.noteIndex[noteController.getArrayIndex(i, note.length)]),
                        ox_PosY);

        if (!isStarted && pic_Touch2Start != null)
            canvas.drawBitmap(pic_Touch2Start, 0, 0, null);
    }


    /** Touch event **/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finish button
        if (btn_finish.isTouched(event.getX(), event.getY())) {
            // Once
            if (!btn_finish.isOperated) {
                // isOperated makes the finish button send 666 only once, however many touches land
                // on it.
                btn_finish.isOperated = true;
                activity_warmUpsHandler.sendEmptyMessage(666);
            }
        }
        // Drawing (start, update)
        else {
            // Only first touch
            if (!isStarted) {
                /** Function: get microphone input */
                getMicPitch();
                /** 트레이너 스레드 시작 **/
                trainer.start();
                // The trainer starts with the neutral bubble before any scale has been rated.
                accuracyNumber = trainer.EMPTY;
                trainer.trainerHandler.sendEmptyMessage(accuracyNumber);
                /** result 스레드 시작 **/
                for (int i = 0; i < resultOX.length; i++) {
                    // Each ResultOX thread is started once. Thread.start throws if it is called
                    // twice, and the isStarted flag prevents that.
                    resultOX[i].start();
                }
                isStarted = true;
            }


            /** 총괄 스레드 시작 **/
            // A thread runs only once: after the last scale or the shutdown it is not started again.
            if (animThread.getState() == Thread.State.NEW)
                animThread.start();

            // Touches after the start also restart the guide track whenever it is not playing.
            if(!piano.isPlaying())
                piano.start();

            /** 타이머 시작 **/
            if (!isPlaying) {
                timer = new Timer();
                // isPlaying is never cleared, so at most one timer is created.
                isPlaying = true;
                // 타이머 태스크 시작!
                TimerTask timertask = new TimerTask() {
                    @Override
                    public void run() {
                        // Move the keyboards
                        new BitmapMoving().execute("Keyboard1");
                        // Move on to the next scale
                        scale.updatePitchList();
                        // 노트 제자리 이동, 피아노 움직이는게 먼저!
                        noteController.setNoteIndex();
                        // Shift the left end of the cursor range
                        changeLeftEndIndex();
                        // 노트 초기화
                        for (int i = 0; i < note.length; i++) {
                            // Each note is reset in this order: clear its errors, take the pitch
                            // of its new key, then go back to its start height.
                            note[i].clearErrorList();
                            note[i].setPitch(scale.getPitchHz(
                                    noteController.keyIndex[noteController.getArrayIndex(i, note.length)]));
                            note[i].goToFirstYpos();
                        }
                        // accuracy[] is not cleared between scales, so the count uses the last
                        // reported value for each note.
                        int accuracyCount = 0;
                        for (int i = 0; i < accuracy.length; i++) {
                            if (accuracy[i]) accuracyCount++;
                        }
                        // Example: 6 accurate notes in a major scale give RESULT_GOOD, and the
                        // trainer thread receives it as a message code.
                        accuracyNumber = accuracyCheck(accuracyCount);
                        trainer.trainerHandler.sendEmptyMessage(accuracyNumber);
                    }
                };

                // The first tick comes one full period after the start. Example: a major scale at
                // 80 bpm gives 6 × 1000 × 1.5 = 9000 ms.
                timer.schedule(timertask, timerDelay(), timerDelay());
            }
        }
        // Returning true consumes the touch, so the view keeps receiving later touch events.
        return true;
    }

    // Map the number of accurate notes to the trainer's speech bubble index
    private int accuracyCheck(int accuracy) {
        // The result runs from RESULT_MISS (worst) to RESULT_GREAT (best). Example: a major scale
        // with 6 accurate notes gives RESULT_GOOD.
        int result;
        switch (value_scale) {
            case Scale.SCALE_MAJOR:
                // Major scale: 0–1 accurate notes is MISS, 2–4 is BAD, 5–7 is GOOD and 8 or more
                // is GREAT.
                if (accuracy < 2) result = trainer.RESULT_MISS;
                else if (accuracy < 5) result = trainer.RESULT_BAD;
                else if (accuracy < 8) result = trainer.RESULT_GOOD;
                else result= trainer.RESULT_GREAT;
                break;
            case Scale.SCALE_MINOR_NATURAL:
                // Minor scales have larger thresholds: 0–3 is MISS, 4–7 is BAD, 8–11 is GOOD and
                // 12 or more is GREAT.
                if (accuracy < 4) result = trainer.RESULT_MISS;
                else if (accuracy < 8) result = trainer.RESULT_BAD;
                else if (accuracy < 12) result = trainer.RESULT_GOOD;
                else result= trainer.RESULT_GREAT;
                break;
            case Scale.SCALE_MINOR_HARMONIC:
                if (accuracy < 4) result = trainer.RESULT_MISS;
                else if (accuracy < 8) result = trainer.RESULT_BAD;
                else if (accuracy < 12) result = trainer.RESULT_GOOD;
                else result= trainer.RESULT_GREAT;
                break;
            case Scale.SCALE_MINOR_MELODIC:
                if (accuracy < 4) result = trainer.RESULT_MISS;
                else if (accuracy < 8) result = trainer.RESULT_BAD;
                else if (accuracy < 12) result = trainer.RESULT_GOOD;
                else result= trainer.RESULT_GREAT;
                break;
            default:
                result = trainer.EMPTY;
                break;
        }

        return result;
    }

    private long timerDelay() {
        // Any scale not listed below leaves the period at 0.
        long result = 0;

        switch (value_scale) {
            case Scale.SCALE_MAJOR:
                // The period scales inversely with bpm. A major scale at 120 bpm gives 6000 ms and
                // at 200 bpm gives 3600 ms. A minor scale at 200 bpm gives 5400 ms.
                result = (long) (6.0 * 1000 * (120.0 / bpm));
                break;
            case Scale.SCALE_MINOR_NATURAL:
                result = (long) (9.0 * 1000 * (120.0 / bpm));
                break;
            case Scale.SCALE_MINOR_HARMONIC:
                result = (long) (9.0 * 1000 * (120.0 / bpm));
                break;
            case Scale.SCALE_MINOR_MELODIC:
                result = (long) (9.0 * 1000 * (120.0 / bpm));
                break;
        }

        return result;
    }

    /** Accuracy update **/
    private void updateAccuracy(int noteIndex, float accuracy) {
        // The pass test uses >=, so a score equal to the threshold counts as O.
        if (accuracy >= nowLevel) {
            this.accuracy[noteIndex] = true;
            count_O++;
        } else {
            this.accuracy[noteIndex] = false;
            count_X++;
        }

        // With >=, a later note that ties the best score replaces the earlier one. The worst test
        // below uses <, so a tie keeps the earlier note.
        if (accuracy >= bestAccuracy) {
            bestAccuracy = accuracy;
            bestIndex = noteIndex;
            // A note past the middle is folded back by counting up to the middle and then down.
            // Example: 15 notes, index 10: up 7 for i = 0–6, down 3 for i = 7–9, giving 4.
            if (bestIndex <= note.length / 2)
                bestNote = scale.getPitchName(bestIndex, noteController.keyIndex[noteController.getArrayIndex(bestIndex, note.length)]);
            else { // bestIndex가 더 큼
                int temp = 0;
                for(int i = 0; i < bestIndex; i++) {
                    if(i < note.length / 2) temp++;
                    else temp--;
                }
                bestIndex = temp;
                bestNote = scale.getPitchName(bestIndex, noteController.keyIndex[noteController.getArrayIndex(bestIndex, note.length)]);
            }
        }

        // The worst note gets the same folding as the best. Its index is then overwritten with the
        // folded position.
        if (accuracy < worstAccuracy) {
            worstAccuracy = accuracy;
            worstIndex = noteIndex;
            if (worstIndex <= note.length / 2)
                worstNote = scale.getPitchName(worstIndex, noteController.keyIndex[noteController.getArrayIndex(worstIndex, note.length)]);
            else {
                int temp = 0;
                for(int i = 0; i < worstIndex; i++) {
                    if(i < note.length / 2) temp++;
                    else temp--;
                }
                worstIndex = temp;
                worstNote = scale.getPitchName(worstIndex, noteController.keyIndex[noteController.getArrayIndex(worstIndex, note.length)]);
            }
        }
    }

    /** Bitmap update **/

    class BitmapMoving extends AsyncTask<String, Void, Void> {
        public BitmapMoving() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // onProgressUpdate runs on the UI thread, so invalidate may be called here after each
            // step.
            invalidate();
        }

        @Override
        protected Void doInBackground(String... strings) {
            boolean isSetOK = false;

            // Both destinations are computed once before stepping starts. The loop then only
            // advances positions.
            keyboard1.updateNextKeyboardDstX();
            keyboard2.updateNextKeyboardDstX();

            while (!isSetOK) {
                // Position update
                keyboard1.moveX();
                keyboard2.moveX();

                publishProgress();

                // The loop ends only when both x positions exactly equal their destinations, which
                // depends on moveX landing on them.
                if ((keyboard1.getPosX() == keyboard1.getDstX())
                        && (keyboard2.getPosX() == keyboard2.getDstX())) {
                    isSetOK = true;
                }
                try {
                    // A 10 ms pause sets the sliding pace. Any exception, including an interrupt,
                    // is ignored and stepping continues.
                    Thread.sleep(10);
                } catch (Exception e) {

                }
            }
            return null;
        }
    }

    /** Thread : note position **/
    class AnimThread extends Thread {
        WarmUpsHandler warmUpsHandler;

        // Thread flag
        public boolean flag = true;
        // Internal handling
        public Handler animHandler = new Handler() {
            // Handling
            @Override
            public void handleMessage(Message msg) {
                // 여기서 thisHz 값 정해주기
                thisHz = msg.getData().getFloat("Hz");
            }
        };
        // Pitch information in this frame
        float thisHz;

        /**
         * The handler is passed in so that each loop pass can ask the UI thread for a redraw.
         */
        public AnimThread(WarmUpsHandler warmUpsHandler) {
            this.warmUpsHandler = warmUpsHandler;
        }

        @Override
        public void run() {
            // Time.update is called once before the loop and once at the start of each pass.
            Time.update();

            // The loop runs until the flag is cleared, by message 666 or after the 25th scale.
            while (flag) {
                Time.update();

                // Position information
                cursorX = updateCursorPosition(thisHz);
                // Each note moves down by noteSpeed and records its error against the current
                // pitch. Before any microphone result thisHz is 0.
                for (int i = 0; i < note.length; i++) {
                    // y-position renew
                    note[i].updateY(noteSpeed);
                    // accuracy renew
                    note[i].saveError(thisHz);
                }
                // Posting 9999 makes WarmUpsHandler call invalidate on the UI thread, roughly once
                // per 10 ms pass.
                warmUpsHandler.sendEmptyMessage(9999);

                try {
                    // The sleep sets the frame pace. An interrupt during it is swallowed, and the
                    // flag check then ends the loop.
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        }
    }

}
