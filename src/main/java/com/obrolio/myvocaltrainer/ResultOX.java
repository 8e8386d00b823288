/*
 * Shows a pass or fail mark for a short time. A caller sets resultGO, drawOX then draws the O or X
 * bitmap, and run() clears resultGO once enough Time.deltaTime has built up. Both flags are
 * volatile because run() reads and writes them on its own thread.
 */
package com.obrolio.myvocaltrainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

public class ResultOX extends Thread {

	public volatile boolean resultGO, flag = true;
	
	private int screenW, screenH;
	private Context context;
	
	Bitmap pic_O;
	Bitmap pic_X;
	
	public ResultOX(Context context, int widthOfScreen, int heightOfScreen) {
		this.screenW = widthOfScreen;
		this.screenH = heightOfScreen;
		this.context = context;
		initialize();
	}
	
	private void initialize() {
		int ratio = 6; // 1 / ratio times the width of screen
		
		// Both marks are square, screenW/6 per side, e.g. 180x180 on a 1080-wide screen.
		pic_O = imgResizeDirect(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.warmups_o), screenW / ratio, screenW / ratio);
		
		pic_X = imgResizeDirect(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.warmups_x), screenW / ratio, screenW / ratio);
	}
	
	public void drawOX(Canvas canvas, boolean isOK, float x, float y) {
		if(!resultGO) { // no result to show
			canvas.drawColor(Color.alpha(0)); // clear
		} else { 
			if(isOK) {
				canvas.drawBitmap(pic_O, x, y, null);
			} else {
				canvas.drawBitmap(pic_X, x, y, null);
			}
		}
	}
	
	/**
	 * Time adds up only while resultGO is set. Once the sum passes 0.75, the mark is cleared and
	 * the sum restarts from 0; setting flag to false ends the loop.
	 */
	@Override
	public void run() {
		float totalTime = 0;
		
		while(flag) {
			if(resultGO)
				totalTime += Time.deltaTime;

			if(totalTime > 0.75f) {
				resultGO = false;
				totalTime = 0;
			}
			
			try { sleep(10); } catch(Exception e) {} // CPU overload
		}
	}

	/**
	 * Call only after drawOX is no longer in use, since drawOX does not check for the nulled
	 * bitmaps.
	 */
	public void recycleBitmap() {
		pic_O.recycle();
		pic_O = null;
		
		pic_X.recycle();
		pic_X = null;
	}
	
	/* Picture Resize Methods */
	private Bitmap imgResize(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, screenW, screenH, true);
	}
	private Bitmap imgResize(Bitmap bitmap, int ratio_width, int ratio_height) {
		return Bitmap.createScaledBitmap(bitmap, screenW / ratio_width, screenH / ratio_height, true);
	}
	private Bitmap imgResizeDirect(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
}
