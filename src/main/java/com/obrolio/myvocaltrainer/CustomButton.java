package com.obrolio.myvocaltrainer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A bitmap drawn on a custom View that answers touches inside where it was last drawn.
 * isOperated is the caller's latch, so one press acts once.
 */
public class CustomButton {

    private Bitmap pic_Button;
    // where drawButton last put the bitmap; null until the first draw
    private RectF area;

    public boolean isOperated;

    public CustomButton(Bitmap bm) {
        pic_Button = bm;
        isOperated = false;
    }

    public void setBitmap(Bitmap bm) {
        pic_Button = bm;
    }

    public void drawButton(Canvas canvas, float x, float y) {
        if(pic_Button == null) return;
        canvas.drawBitmap(pic_Button, x, y, null);
        area = new RectF(x, y, x + pic_Button.getWidth(), y + pic_Button.getHeight());
    }

    public boolean isTouched(float x, float y) {
        return area != null && area.contains(x, y);
    }

    public int getWidth() {
        return pic_Button.getWidth();
    }

    public void recycleBitmap() {
        pic_Button.recycle();
        pic_Button = null;
    }
}
