/*
 * Shows the warm-up result screen as a custom View. It reads the O and X counts, the best and
 * worst pitch strings, the trainer number and the theme from the Intent extras. It then loads and
 * scales every bitmap and starts the Trainer thread and a ResultThread. ResultThread raises
 * flagCount once more than five seconds have built up since the last raise, and it posts message 0
 * to ResultHandler about every 10 ms. ResultHandler invalidates on the handler's thread until
 * flagCount reaches 6, and onDraw reveals one more result row at each flagCount threshold. A touch
 * on the finish button sends 666 to the activity's handler once. ResultHandler handles 666 by
 * stopping both threads and releasing the bitmaps.
 */
package com.obrolio.myvocaltrainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class WarmUpsResult extends View {


    Context context;
    private int w, h;

    ResultThread resultThread;
    public final ResultHandler resultHandler;

    int theme;

    Bitmap pic_Background;

    int trainerNum;
    Trainer trainer;

    Bitmap pic_Room;

    Bitmap pic_Best, pic_Worst, pic_O, pic_X;
    Bitmap[] pic_Num;
    Bitmap[] pic_Alphabet;

    private Bitmap pic_Panel;
    private Bitmap pic_ButtonFinish;
    CustomButton btn_finish;

    int count_O, count_X;
    String best, worst;

    /**
     * Count of elapsed 5-second steps. ResultThread writes it and onDraw reads it to decide which
     * rows to show.
     */
    public int flagCount;

    // position
    float POSITION_X_ROOM, POSITION_Y_ROOM;
    float POSITION_X_TRAINER, POSITION_Y_TRAINER;
    float POSITION_X_O, POSITION_Y_O;
    float POSITION_X_X, POSITION_Y_X;
    float POSITION_X_BEST, POSITION_Y_BEST;
    float POSITION_X_WORST, POSITION_Y_WORST;

    Act_WarmUpsResult.Activity_WarmUpsResultHandler activity_warmUpsHandlerResult;

    //constructor
    public WarmUpsResult(Context context, int width, int height, Intent intent, Act_WarmUpsResult.Activity_WarmUpsResultHandler activity_warmUpsHandlerResult) {
        super(context);
        this.context = context;
        this.w = width;
        this.h = height;

        // Created before initialize, because initialize passes it into the ResultThread it builds.
        this.resultHandler = new ResultHandler(this);
        this.activity_warmUpsHandlerResult = activity_warmUpsHandlerResult;

        // Must run before initialize, because the theme and trainer number it reads pick the
        // bitmaps.
        parseIntent(intent);

        initialize();

        // Both threads start only after every bitmap and position is set, since the first redraw
        // message can arrive at once.
        trainer.start();
        resultThread.start();
    }

    private void parseIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        trainerNum = bundle.getInt("Trainer");
        count_O = bundle.getInt("O");
        count_X = bundle.getInt("X");
        best = bundle.getString("BestNote");
        worst = bundle.getString("WorstNote");
        theme = bundle.getInt("Theme");
    }

    private void initialize() {

        initializeBitmap();

        initializeTheme();

        btn_finish = new CustomButton(pic_ButtonFinish);

        trainer = new Trainer(this.context, trainerNum, this.w, this.h);

        POSITION_X_ROOM = 0;
        // The room is a w x w square pinned to the bottom edge.
        POSITION_Y_ROOM = h - (pic_Room.getHeight());

        POSITION_X_TRAINER = 0;
        POSITION_Y_TRAINER = (h) - trainer.getHeight();

        POSITION_X_O = trainer.getWidth();
        // The four rows are stacked upward from the bottom. Example with h = 1920: O and X are 192
        // px tall and the text images are 150 px, so O starts at 1920 - 3*192 - 2*150 = 1044. X
        // then starts at 1236, Best at 1428 and Worst at 1578, leaving a 192 px gap below.
        POSITION_Y_O = h - pic_O.getHeight() - pic_O.getHeight() - pic_X.getHeight() - pic_Best.getHeight() - pic_Worst.getHeight();

        POSITION_X_X = POSITION_X_O;
        POSITION_Y_X = POSITION_Y_O + pic_O.getHeight();

        POSITION_X_BEST = POSITION_X_O;
        POSITION_Y_BEST = POSITION_Y_X + pic_X.getHeight();

        POSITION_X_WORST = POSITION_X_O;
        POSITION_Y_WORST = POSITION_Y_BEST + pic_Best.getHeight();

        resultThread = new ResultThread(resultHandler);

        flagCount = 0;
    }

    private void initializeBitmap() {
        // background
        pic_Background = imgResize(BitmapFactory.decodeResource(getResources(), R.drawable.warmups_background_moon));

        // room
        pic_Room = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.warmups_room_result), w, w);

        // result panel
        pic_Panel = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.panel_warmups), w, h / 3);

        // button
        pic_ButtonFinish = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.button_finish), w / 3, w / 3);
        float ratio_TextX = 25f / 180f;
        // Rounding happens before doubling: w = 1080 gives (int)150.0 * 2 = 300 px.
        int widthOfText = (int) (w * ratio_TextX) * 2;
        float ratio_TextY = 3.75f / 96f;
        int heightOfText = (int) (h * ratio_TextY) * 2;

        // text
        pic_Best = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.text_best), widthOfText, heightOfText);
        pic_Worst = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.text_worst), widthOfText, heightOfText);
        float ratio_OX_X = 8f / 45f;
        int widthOfOX = (int) (w * ratio_OX_X);
        float ratio_OX_Y = 1f / 10f;
        int heightOfOX = (int) (h * ratio_OX_Y);

        // OX
        pic_O = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.warmups_o), widthOfOX, heightOfOX);
        pic_X = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.warmups_x), widthOfOX, heightOfOX);

        // Num
        float ratio_NumX = 1f / 14.4f;
        // w = 1080 gives 75 * 2 = 150 px per glyph. The height uses the same ratio as the text
        // images, so digits and letters line up with Best and Worst.
        int widthOfNum = (int) (w * ratio_NumX) * 2;

        float ratio_NumY = 3.75f / 96f;
        int heightOfNum = (int) (h * ratio_NumY) * 2;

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

        // Pitch
        pic_Alphabet = new Bitmap[8];
        // Indices 0–6 hold C through B and index 7 holds the sharp sign; setResultPitch depends on
        // the sharp sign being last.
        pic_Alphabet[0] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_c), widthOfNum, heightOfNum);
        pic_Alphabet[1] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_d), widthOfNum, heightOfNum);
        pic_Alphabet[2] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_e), widthOfNum, heightOfNum);
        pic_Alphabet[3] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_f), widthOfNum, heightOfNum);
        pic_Alphabet[4] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_g), widthOfNum, heightOfNum);
        pic_Alphabet[5] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_a), widthOfNum, heightOfNum);
        pic_Alphabet[6] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_b), widthOfNum, heightOfNum);
        pic_Alphabet[7] = imgResizeDirect(BitmapFactory.decodeResource(getResources(), R.drawable.pitch_sharp), widthOfNum, heightOfNum);
    }

    private void initializeTheme() {
        switch (theme) {
            case 0:
                pic_Background = imgResize(BitmapFactory.decodeResource(getResources(), R.drawable.warmups_background_moon));
            break;

            case 1:
                pic_Background = imgResize(BitmapFactory.decodeResource(getResources(), R.drawable.warmups_background_pastel));
            break;

            case 2:
                pic_Background = imgResize(BitmapFactory.decodeResource(getResources(), R.drawable.warmups_background_pastel));
            break;
        }
    }

    // bitmap resize
    private Bitmap imgResize(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    // bitmap resize
    private Bitmap imgResize(Bitmap bitmap, int ratio_width, int ratio_height) {
        return Bitmap.createScaledBitmap(bitmap, w / ratio_width, (h / ratio_height), true);
    }

    // bitmap resize
    private Bitmap imgResizeDirect(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // release bitmap memory
    public void recycleBitmap() {

        // Each field is set to null after recycling so that onDraw's null checks skip it.
        pic_Room.recycle();
        pic_Room = null;

        pic_Background.recycle();
        pic_Background = null;

        pic_Best.recycle();
        pic_Best = null;

        pic_Worst.recycle();
        pic_Worst = null;

        pic_O.recycle();
        pic_O = null;

        pic_X.recycle();
        pic_X = null;

        for (int i = 0; i < pic_Num.length; i++) {
            pic_Num[i].recycle();
            pic_Num[i] = null;
        }

        for (int i = 0; i < pic_Alphabet.length; i++) {
            pic_Alphabet[i].recycle();
            pic_Alphabet[i] = null;
        }

        // The trainer's and the button's own bitmaps are released by their own classes.
        trainer.recycleBitmap();
        pic_Panel.recycle();
        pic_Panel = null;
        btn_finish.recycleBitmap();
        pic_ButtonFinish.recycle();
        pic_ButtonFinish = null;


        System.gc();
    }

    /**
     * Draws a count as digit images. Each decimal character minus 48 ('0') becomes an index into
     * pic_Num. Example: 12 gives pic_Num[1] at posX and pic_Num[2] at posX + 0.7 * 150 = posX +
     * 105, so the digits overlap slightly. The count must be non-negative, since a '-' would yield
     * index -3.
     */
    private void setResultCountOX(Canvas canvas, int groupOfCount, float posX, float posY) {
        String number = Integer.toString(groupOfCount);
        char[] arrayOfChar = number.toCharArray();
        int[] countArray = new int[arrayOfChar.length];

        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = arrayOfChar[i] - 48;
            canvas.drawBitmap(pic_Num[countArray[i]], posX + pic_Num[countArray[i]].getWidth() * i * 0.7f, posY, null);
        }
    }

    /**
     * Expects a letter, an optional '#', then one octave digit. "E4" draws E with pic_Num[4];
     * "C#5" has length 3, so the sharp image is laid over the letter and the digit comes from
     * index 2.
     */
    private void setResultPitch(Canvas canvas, String groupOfPitch, float posX, float posY) {
        char[] arrayOfChar = groupOfPitch.toCharArray();
        boolean isSharp = (arrayOfChar.length) > 2; // pitch with a '#'

        // A first letter outside A–G keeps this default C image.
        Bitmap pic = pic_Alphabet[0];
        Log.i("\ud53c\uce58", groupOfPitch);

        switch (arrayOfChar[0]) {
            case 'C':
                pic = pic_Alphabet[0];
            break;
            case 'D':
                pic = pic_Alphabet[1];
            break;
            case 'E':
                pic = pic_Alphabet[2];
            break;
            case 'F':
                pic = pic_Alphabet[3];
            break;
            case 'G':
                pic = pic_Alphabet[4];
            break;
            case 'A':
                pic = pic_Alphabet[5];
            break;
            case 'B':
                pic = pic_Alphabet[6];
            break;
        }

        int number;
        if (!isSharp) {
            number = arrayOfChar[1] - 48;
            canvas.drawBitmap(pic, posX, posY, null);
            canvas.drawBitmap(pic_Num[number], posX + pic.getWidth() * 0.7f, posY, null); // octave
        } else {
            number = arrayOfChar[2] - 48;
            canvas.drawBitmap(pic, posX, posY, null);
            canvas.drawBitmap(pic_Alphabet[pic_Alphabet.length - 1], posX, posY, null); // #
            canvas.drawBitmap(pic_Num[number], posX + pic.getWidth() * 0.7f, posY, null); // octave
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are drawn back to front: background, room, panel with button, trainer, then the
        // result rows.
        if (pic_Background != null)
            canvas.drawBitmap(pic_Background, 0, 0, null);

        if (pic_Room != null)
            canvas.drawBitmap(pic_Room, POSITION_X_ROOM, POSITION_Y_ROOM, null);

        if (pic_Panel != null) {
            canvas.drawBitmap(pic_Panel, 0, 0, null);
            // The button is square (w/3), so its width also serves as the height that aligns its
            // bottom with the panel's bottom.
            btn_finish.drawButton(canvas, w - btn_finish.getWidth(), pic_Panel.getHeight() - btn_finish.getWidth());
        }

        trainer.drawTrainer(canvas, POSITION_X_TRAINER, POSITION_Y_TRAINER);

        // The rows appear at flagCount 2, 3, 4 and 5. That is just over 10, 15, 20 and 25 seconds
        // after ResultThread starts.
        if (pic_O != null && flagCount > 1) {
            canvas.drawBitmap(pic_O, POSITION_X_O, POSITION_Y_O, null);
            setResultCountOX(canvas, count_O, POSITION_X_O + pic_O.getWidth(), POSITION_Y_O);
        }

        if (pic_X != null && flagCount > 2) {
            canvas.drawBitmap(pic_X, POSITION_X_X, POSITION_Y_X, null);
            setResultCountOX(canvas, count_X, POSITION_X_X + pic_X.getWidth(), POSITION_Y_X);
        }

        if (pic_Best != null && flagCount > 3) {
            canvas.drawBitmap(pic_Best, POSITION_X_BEST, POSITION_Y_BEST, null);
            setResultPitch(canvas, best, POSITION_X_BEST + pic_Best.getWidth(), POSITION_Y_BEST);
        }

        if (pic_Worst != null && flagCount > 4) {
            canvas.drawBitmap(pic_Worst, POSITION_X_WORST, POSITION_Y_WORST, null);
            setResultPitch(canvas, worst, POSITION_X_WORST + pic_Worst.getWidth(), POSITION_Y_WORST);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // isOperated makes later taps do nothing, so message 666 is sent only once.
        if (btn_finish.isTouched(e.getX(), e.getY()) && !btn_finish.isOperated) {
            btn_finish.isOperated = true;
            activity_warmUpsHandlerResult.sendEmptyMessage(666);
        }
        return true;
    }

    public void stopTrainer() {
        // Clearing the loop flag and then interrupting wakes the thread from any sleep, so it sees
        // the flag and exits.
        trainer.flag = false;
        trainer.interrupt();
    }

    public void stopThread() {
        resultThread.flag = false;
        resultThread.interrupt();
    }

    // reveals the next result line every 5 seconds and asks the handler to redraw
    class ResultThread extends Thread {
        public boolean flag = true;
        float timeNow = 0;
        float timeSum = 0;

        ResultHandler resultHandler;

        public ResultThread(ResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public void run() {
            Time.update();
            while (flag) {
                Time.update();
                timeSum += Time.deltaTime;
                // timeNow marks the time of the last raise, so each raise needs more than 5 s
                // built up since the previous one.
                if (timeSum > timeNow + 5f) {
                    timeNow = timeSum;
                    flagCount++;
                }
                // The message goes through the Handler because invalidate must run on the thread
                // that owns the view.
                resultHandler.sendEmptyMessage(0);
                try {
                    // An interrupt from stopThread lands here and is swallowed; the loop then
                    // exits because flag is false.
                    sleep(10);
                } catch (Exception e) {
                }
            }
        }
    }

    // handler that redraws the view; message 666 stops the threads and releases the bitmaps
    public static class ResultHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the view alive; get() may return null
         * after collection.
         */
        private final WeakReference<WarmUpsResult> warmUpsResult;

        public ResultHandler(WarmUpsResult warmUpsResult) {
            this.warmUpsResult = new WeakReference<WarmUpsResult>(warmUpsResult);
        }

        @Override
        public void handleMessage(Message msg) {
            WarmUpsResult result = this.warmUpsResult.get();

            if (msg.what == 666) {
                // Both threads are stopped before the bitmaps are recycled, so no more redraw
                // messages are posted after release.
                result.stopThread();
                result.stopTrainer();
                result.recycleBitmap();
            } else if (result.flagCount < 6) {
                result.invalidate();
            }
        }
    }

}
