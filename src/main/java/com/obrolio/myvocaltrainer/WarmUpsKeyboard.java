/*
 * Scrolls a keyboard strip, picked by theme, leftward across the lower part of the screen. The
 * constructor scales the bitmap to the screen width and to a fixed fraction of the screen height.
 * It then takes one note width as an eighth of that image width and picks the half-step offsets
 * for the scale. initializeFirstPosition must run before moveX, since it sets posX, posY and dstX.
 * Each updateNextKeyboardDstX call moves the target left. Each frame, moveX slides posX toward
 * that target using Time.deltaTime, and drawKeyboard paints the image at that spot.
 */
package com.obrolio.myvocaltrainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class WarmUpsKeyboard {
    Context context;
    /**
     * Expected to be 0, 1 or 2; any other value leaves img unset, and initializeConstant reads
     * img's width.
     */
    private int theme;
    private int scale;
    private int screenW, screenH;

    // Bitmap
    private Bitmap img;

    // keyboard position
    private float posX, posY;
    private float speed;
    /**
     * Half a note width: the leftward step of the target per update.
     */
    private float distance;
    /**
     * Leftmost target before wrapping. Example: for a 1080 px image, note width is 135 and
     * distance is 67.5, so endOfX = -1080 + 202.5 = -877.5.
     */
    private float endOfX;
    /**
     * Wrap target, one note short of the image width: 1080 - 135 = 945 in the example above.
     */
    private float resetOfX;
    private float widthOfnote;
    private float dstX;

    // keyboard movement
    NoteController noteController;

    // keyIndex offsets of the half steps B-C and E-F, where the keyboard moves one extra step
    private int flag_betweenBandC;
    private int flag_betweenEandF;

    // constants
    private final int OCTAVE = 14;
    private final float TIME_INTERVAL_MOVING = 0.8f;

    // size
    private final float ratio_Keyboard = 18.75f / 96f;

    //constructor
    public WarmUpsKeyboard(Context context, int theme, int scaleNum, int screenW, int screenH, NoteController noteController) {
        this.context = context;
        this.theme = theme;
        this.scale = scaleNum;
        this.screenW = screenW;
        this.screenH = screenH;

        this.noteController = noteController;

        initializeBitmap();
        initializeConstant();
        initializeFlag();
    }

    private void initializeBitmap() {
        int heightOfKeyboard = (int) (screenH * ratio_Keyboard);
        switch (theme) {
            case 0:
                img = imgResizeDirect(BitmapFactory.decodeResource(context.getResources(), R.drawable.warmups_keyboard_normal), screenW, heightOfKeyboard);
            break;
            case 1:
                img = imgResizeDirect(BitmapFactory.decodeResource(context.getResources(), R.drawable.warmups_keyboard_sweet), screenW, heightOfKeyboard);
            break;
            case 2:
                img = imgResizeDirect(BitmapFactory.decodeResource(context.getResources(), R.drawable.warmups_keyboard_white), screenW, heightOfKeyboard);
            break;
        }
    }

    private void initializeConstant() {
        widthOfnote = img.getWidth() * (1f / 8f);

        distance = widthOfnote * 0.5f;
        // Pixels per second, so that one note width is covered in 0.8 s: 135 / 0.8 = 168.75 px/s
        // for a 1080 px image.
        speed = widthOfnote / TIME_INTERVAL_MOVING;
        endOfX = (img.getWidth() * -1) + (distance * 3f);
        resetOfX = (img.getWidth() - widthOfnote);

    }

    private void initializeFlag() {
        switch (scale) {
            // For major, the extra step fires when keyIndex is 5, 19, 33… (B-C) or 11, 25… (E-F),
            // since (k - 4) % 14 == 1 and (k - 10) % 14 == 1.
            case Scale.SCALE_MAJOR:
                flag_betweenBandC = 4;
                flag_betweenEandF = 10;
            break;

            case Scale.SCALE_MINOR_NATURAL:
                // Using a full octave for minor makes (k - 14) % 14 == 1 match k = 15, 29…. Java's
                // % keeps the sign, so k = 1 gives -13 and does not match.
                flag_betweenBandC = OCTAVE;
                flag_betweenEandF = 6;
            break;

            case Scale.SCALE_MINOR_HARMONIC:
                flag_betweenBandC = OCTAVE;
                flag_betweenEandF = 6;
            break;
            case Scale.SCALE_MINOR_MELODIC:
                flag_betweenBandC = OCTAVE;
                flag_betweenEandF = 6;
            break;
        }
    }

    public void updateNextKeyboardDstX() {
        // Reads the first entry of noteController.keyIndex. At a half step, the target moves an
        // extra half note on top of the normal step below.
        if ((noteController.keyIndex[0] - flag_betweenBandC) % OCTAVE == 1
                || (noteController.keyIndex[0] - flag_betweenEandF) % OCTAVE == 1) {
            dstX -= distance;
        }

        // Once the target passes endOfX, it jumps back to resetOfX instead of stepping further
        // left.
        if (dstX > endOfX) {
            dstX -= distance;
        } else dstX = resetOfX;
    }

    public void initializeFirstPosition(boolean isFirst) {
        posY = 0.8046875f * screenH;
        switch (scale) {

            case Scale.SCALE_MAJOR:
                if (isFirst) {
                    // Major starts five notes to the left: -675 px for a 1080 px image. Later
                    // passes start one note short of a full image width further right: -675 + 945
                    // = 270.
                    posX = 0 - (widthOfnote * 5);
                } else
                    posX = 0 - (widthOfnote * 5) + img.getWidth() - widthOfnote;
            break;

            case Scale.SCALE_MINOR_NATURAL:
                if (isFirst) {
                    posX = 0;
                } else
                    posX = img.getWidth() - widthOfnote;
            break;

            case Scale.SCALE_MINOR_HARMONIC:
                if (isFirst) {
                    posX = 0;
                } else
                    posX = img.getWidth() - widthOfnote;
            break;

            case Scale.SCALE_MINOR_MELODIC:
                if (isFirst) {
                    posX = 0;
                } else
                    posX = img.getWidth() - widthOfnote;
            break;
        }

        // Target equals the start, so moveX does nothing until updateNextKeyboardDstX lowers dstX.
        dstX = posX;
    }

    public void moveX() {
        // Motion only runs leftward. After dstX wraps to resetOfX, posX is already at or below it,
        // so posX snaps straight to the new target.
        if (posX <= dstX) {
            posX = dstX;
        } else {
            posX += -1 * speed * Time.deltaTime;
        }
    }

    public float getPosX() {
        return posX;
    }

    public float getDstX() {
        return dstX;
    }

    public float getPosY() {
        return posY;
    }

    // draw the keyboard image
    public void drawKeyboard(Canvas canvas) {
        if (img != null) {
            canvas.drawBitmap(img, posX, posY, null);
        }
    }

    // bitmap resize
    private Bitmap imgResize(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, screenW, screenH, true);
    }

    // bitmap resize
    private Bitmap imgResize(Bitmap bitmap, int ratio_width, int ratio_height) {
        return Bitmap.createScaledBitmap(bitmap, screenW / ratio_width, (screenH / ratio_height), true);
    }

    // bitmap resize
    private Bitmap imgResizeDirect(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }


    // release bitmap memory
    public void recycleBitmap() {

        // Afterward img is null, so drawKeyboard skips drawing.
        img.recycle();

        img = null;

    }
}
