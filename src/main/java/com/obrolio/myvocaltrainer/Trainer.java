/*
 * Draws an animated trainer character and its speech bubbles, scaled to fractions of the screen
 * size. The constructor decodes and scales all bitmaps. run() steps the body frame back and forth
 * on its own thread using Time.deltaTime, and trainerHandler sets the face from a result code.
 * drawTrainer and drawSpeechBubble read those indices when the caller paints. recycleBitmap frees
 * every bitmap, after which both draw methods skip the nulled entries.
 */
package com.obrolio.myvocaltrainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

public class Trainer extends Thread {

	/**
	 * Result codes serve both as indexes into pic_Speech_Result and as Message.what values for
	 * trainerHandler; EMPTY has an image but no face.
	 */
	public final int RESULT_GREAT = 0;
	public final int RESULT_GOOD = 1;
	public final int RESULT_BAD = 2;
	public final int RESULT_MISS = 3;
	public final int EMPTY = 4;
	
	public final int CHARACTER_SORI = 0;
	
	/**
	 * Setting this to false ends run() after its current 10 ms pass.
	 */
	public boolean flag = true;
	
	/**
	 * Current body frame 0..3, written by run() and read by drawTrainer; characterFaceNum is
	 * written by trainerHandler.
	 */
	private int characterBodyNum;
	private int characterFaceNum;
    private int accuracyNum;
	
	private int screenW, screenH;
	private int character;
	private Context context;
	
	private Bitmap pic_Body[];
	private Bitmap pic_Face[];
	private Bitmap pic_Speech_Result[];
    private Bitmap pic_Speech_Bubble;
	
	private int trainerHeight, trainerWidth;
	
	public Trainer(Context context, int selectedCharacter, int widthOfScreen, int heightOfScreen) {
		this.context = context;
		this.character = selectedCharacter;
		
		this.screenW = widthOfScreen;
		this.screenH = heightOfScreen;
		
		characterInitialize(selectedCharacter);
		speechInitialize();
	}
	
	/**
	 * Every speech image, the bubble included, is scaled to half the screen width and a fifth of
	 * its height, e.g. 540x384 on a 1080x1920 screen, so each result lies exactly over the bubble.
	 */
	private void speechInitialize() {
		int ratio_width = 2; // 1/2 screen
		int ratio_height = 5; // 1/5 screen
        accuracyNum = EMPTY;

        pic_Speech_Result = new Bitmap[5];
		pic_Speech_Result[RESULT_GREAT] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.warmups_speech_great), ratio_width, ratio_height);
		
		pic_Speech_Result[RESULT_GOOD] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.warmups_speech_good), ratio_width, ratio_height);
		
		pic_Speech_Result[RESULT_BAD] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.warmups_speech_bad), ratio_width, ratio_height);
		
		pic_Speech_Result[RESULT_MISS] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.warmups_speech_miss), ratio_width, ratio_height);

        pic_Speech_Result[EMPTY] = imgResize(
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.warmups_speech_empty), ratio_width, ratio_height);

        pic_Speech_Bubble = imgResize(
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.warmups_speech_bubble), ratio_width, ratio_height);
	}
	
	/**
	 * Only CHARACTER_SORI loads images; any other number leaves both arrays holding nulls and the
	 * trainer size at 0.
	 */
	private void characterInitialize(int characterNum) {
		pic_Body = new Bitmap[4];
		pic_Face = new Bitmap[3];
		
		switch(characterNum) {
		case CHARACTER_SORI:
			initializeSori();
			trainerHeight = pic_Body[0].getHeight();
			trainerWidth = pic_Body[0].getWidth();
			break;
		}
	}
	
	/**
	 * Four body frames and three faces, each a quarter of the screen in both directions, e.g.
	 * 270x480 on 1080x1920. Faces are drawn over bodies at the same origin, so they share the same
	 * size.
	 */
	private void initializeSori() {
		int ratio = 4;
		
		pic_Body[0] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sori_body_1_resized_256), ratio, ratio);
		
		pic_Body[1] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sori_body_2_resized_256), ratio, ratio);
		
		pic_Body[2] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sori_body_3_resized_256), ratio, ratio);
		
		pic_Body[3] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sori_body_4_resized_256), ratio, ratio);
		
		pic_Face[0] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sori_face_great_resized_256), ratio, ratio);
		
		pic_Face[1] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sori_face_hmm_resized_256), ratio, ratio);
		
		pic_Face[2] = imgResize(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.sori_face_what_resized_256), ratio, ratio);
	}
	
	public int getHeight() {
		return trainerHeight;
	}
	
	public int getWidth() {
		return trainerWidth;
	}

    public int getSpeechBubbleHeight() { return pic_Speech_Bubble.getHeight(); }
	
	public void drawTrainer(Canvas canvas, float x, float y) {
		// Only the body index is range-checked; the face index is only ever 0..2, as set by
		// trainerHandler. The body index is read once, as run() may step it past either end for a
		// moment.
		int bodyNum = characterBodyNum;
		if(bodyNum < pic_Body.length && bodyNum > -1) {
			// Draw Character
			if(pic_Body[bodyNum] != null)
				canvas.drawBitmap(pic_Body[bodyNum], x, y, null);
			if(pic_Face[characterFaceNum] != null)
				canvas.drawBitmap(pic_Face[characterFaceNum], x, y, null);
		}
	}

	/**
	 * accuracyNum must be 0..4 (a RESULT_ code or EMPTY) because it indexes the five-entry result
	 * array directly; this is the parameter, not the field.
	 */
	public void drawSpeechBubble(Canvas canvas, float x, float y, int accuracyNum) {
		// Draw SpeechBubble
		if(pic_Speech_Bubble != null)
            canvas.drawBitmap(pic_Speech_Bubble, x, y, null);

        // Draw SpeechResult
		if(pic_Speech_Result[accuracyNum] != null)
			canvas.drawBitmap(pic_Speech_Result[accuracyNum], x, y, null);
    }
	
	/**
	 * Each time the summed deltaTime passes the last switch time by more than 1, the frame moves
	 * one step, giving 0,1,2,3,2,1,0,1,... A step past 3 lands on 2, and a step past 0 lands on 1,
	 * within the same pass.
	 */
	@Override
	public void run() {
		float timeNow = 0;
		float timeSum = 0;
		boolean isIncrease = true;
		
		while(flag) {
			timeSum += Time.deltaTime;
			
			if(timeSum > 1f + timeNow) {
				timeNow = timeSum;
				
				if(isIncrease) {
					characterBodyNum++;
					if(characterBodyNum > 3) { // 0 -> 1 -> 2 -> 3 | 3 -> 2
						characterBodyNum -= 2;
						isIncrease = false;
					}
				} else {
					characterBodyNum--;
					if(characterBodyNum < 0) { // 3 -> 2 -> 1 -> 0 | 0 -> 1
						characterBodyNum += 2;
						isIncrease = true;
					}
				}
			}
			
			try { sleep(10); } catch(Exception e) {} // CPU overload
		}
	}
	
	/**
	 * Frees the face, body, result and bubble bitmaps and nulls each one, so the null checks in
	 * the draw methods skip them afterwards.
	 */
	public void recycleBitmap() {
		for(int i=0; i<pic_Face.length; i++) {
			pic_Face[i].recycle();
			pic_Face[i] = null;
		}
		for(int i=0; i<pic_Body.length; i++) {
			pic_Body[i].recycle();
			pic_Body[i] = null;
		}
		for(int i=0; i<pic_Speech_Result.length; i++) {
			pic_Speech_Result[i].recycle();
			pic_Speech_Result[i] = null;
		}
		pic_Speech_Bubble.recycle();
		pic_Speech_Bubble = null;
	}
	
	/* Picture Resize Methods */
	private Bitmap imgResize(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, screenW, screenH, true);
	}
	/**
	 * Sizes are the screen dimensions divided by the ratios using integer division, e.g. 1080/4 =
	 * 270.
	 */
	private Bitmap imgResize(Bitmap bitmap, int ratio_width, int ratio_height) {
		return Bitmap.createScaledBitmap(bitmap, screenW / ratio_width, screenH / ratio_height, true);
	}
	private Bitmap imgResizeDirect(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the Trainer, so messages are handled
	 * there. GREAT and GOOD both pick face 0, BAD picks face 1 and MISS picks face 2; any other
	 * code leaves the face unchanged.
	 */
	public Handler trainerHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case RESULT_GREAT:
    			characterFaceNum = 0;
    			break;
    		case RESULT_GOOD:
    			characterFaceNum = 0;
    			break;
    		case RESULT_BAD:
    			characterFaceNum = 1;
    			break;
    		case RESULT_MISS:
    			characterFaceNum = 2;
    			break;
    		}
    		
    	}
	};
}
