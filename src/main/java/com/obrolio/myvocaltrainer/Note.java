/*
 * A note sprite that falls toward a timing line at 0.8046875 of the screen height and scores the
 * pitch sung while it crosses. updateY moves it by Time.deltaTime × speed and marks it operating
 * while the line lies within its height; saveError records percent errors only then. When it
 * leaves the line, one message carrying getResult as Accuracy and its Index goes to the WarmUps
 * handler, and the samples are cleared.
 */
package com.obrolio.myvocaltrainer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class Note {
    private Bitmap pic_Note;
    private float offsetY;

    private float posX;  // i번째 노트의 x위치
    private float posY;  // 노트의 y위치
    private float interval;
    private int screenW, screenH; // 화면 사이즈 받기위함
    private int myIndex;
    private int thisH;
    private float timingLine_posY;

    public boolean isOperating; // timingLine안에 있으면 true, timingLine을 지났다면 false
    private float pitch;
    private List<Float> errorList = new ArrayList<Float>();

    private WarmUps.WarmUpsHandler warmUpsHandler;

    public Note(Bitmap bm, float interval, int w, int h, int myIndex, float offsetY, WarmUps.WarmUpsHandler handler) {
        pic_Note = bm;
        this.interval = interval;

        this.screenW = w;
        this.screenH = h;
        this.offsetY = offsetY;
        this.thisH = bm.getHeight();

        this.myIndex = myIndex;

        isOperating = false;

        timingLine_posY = 0.80468750f * screenH;
        // Each higher index starts one note height further up, so notes reach the line in index
        // order; e.g. h = 1920 puts the line at 1545, and offsetY 0, index 0 with a 100 px note
        // starts at 1245.
        posY = (1.0f - this.offsetY)*timingLine_posY - (myIndex+3)*this.pic_Note.getHeight();

        this.warmUpsHandler = handler;
    }

    public void updateY(float speed) {
        // The line is outside the note when the top is below it or the bottom above it; the first
        // update outside after operating sends the score once, since isOperating is then cleared.
        if(posY > timingLine_posY || posY + thisH < timingLine_posY) {
            if(isOperating) {
                // send Handler Message
                Message msg = new Message();
                Bundle bundle = new Bundle();

                bundle.putFloat("Accuracy", getResult());
                bundle.putInt("Index", myIndex);
                msg.setData(bundle);

                warmUpsHandler.sendMessage(msg);
                clearErrorList();
            }
            isOperating = false;
        } else {
            isOperating = true;
        }
        // Movement comes after the check, so the state reflects the position from before this
        // step.
        posY = posY + Time.deltaTime * speed;
    }
    public void goToFirstYpos() {
        isOperating = false;
        // Same start as the constructor but 0.05 × the line height higher, with scoring reset.
        posY = (1.0f - offsetY - 0.05f)*timingLine_posY - (myIndex+3)*thisH;
    }
    public void setPitch(float pitch){
        this.pitch = pitch;
    }

    public Bitmap getBitmap() {
        return pic_Note;
    }
    public float getX(int i) {
        posX = interval * i;
        return posX;
    }
    public float getY() {
        return posY;
    }
    public float getPitch() {
        return pitch;
    }

    public void saveError(float hz) {
        if(isOperating && hz != -1) {
            // Percent error against the target, e.g. a 200 Hz target sung at 190 gives 5; a -1
            // reading, meaning no pitch, is skipped.
            float error = Math.abs(pitch - hz) * 100 / pitch;
            errorList.add(error);
        }
    }
    public void clearErrorList() {
        errorList.clear();
    }
    /**
     * The sum skips the first and last samples. For example, errors [9, 4, 6, 9] sum to 10, which
     * divided by 4 gives a result of 97.5. Fewer than three samples, as from silence, leave none to
     * sum and score 0.
     */
    public float getResult() {
        if(errorList.size() < 3) return 0f;
        float sum = 0f;
        for(int i=1; i<errorList.size()-1; i++) {
            sum = sum + errorList.get(i);
        }
        return 100f - (sum / errorList.size());
    }

    public void recycleBitmap() {
        pic_Note.recycle();
        pic_Note = null;
    }
}
