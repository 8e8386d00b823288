/*
 * A full-screen tutorial view that steps through four instruction pages. The background is
 * stretched to fill the view, and each page is scaled and centred to keep the aspect ratio given
 * by MainActivity.optimizedWidth and optimizedHeight. The left and right buttons at the bottom
 * change their images with the page. Touching them moves between pages. On the first or last page,
 * a touch frees every bitmap and sends message 0 or 1 to the handler. resolutionOptimize must run
 * before any page or button is scaled, because it sets picW, picH, posX and posY.
 */
package com.obrolio.myvocaltrainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class HowTo extends View {

    // NOTIFY : 0 home, 1 start
    Act_HowTo.Activity_HowToHandler activity_howToHandler;

    Context context;
    /**
     * Current page, 0 to 3. onTouchEvent keeps it in that range, and onDraw uses it to pick the
     * page image and the button pair.
     */
    private int howToCount;

    Bitmap pic_Background;
    Bitmap[] pic_HowTo;
    private int picW;
    private int picH;
    Bitmap[] pic_Button;

    CustomButton btn_Left;
    CustomButton btn_Right;

    private int w;
    private int h;

    float posX;
    float posY;

    public HowTo(Context context, int w, int h, Act_HowTo.Activity_HowToHandler handler) {
        super(context);
        this.context = context;
        this.w = w;
        this.h = h;
        this.activity_howToHandler = handler;
        initializeHowTo();
    }


    private void initializeHowTo() {

        // 최적화 값 설정.
        resolutionOptimize(w, h);

        // The background is scaled straight to the view size, so unlike the pages it may be
        // stretched.
        pic_Background = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_howto_back);
        pic_Background = imgResizeDirect(pic_Background, w, h);

        pic_HowTo = new Bitmap[4];

        pic_HowTo[0] = BitmapFactory.decodeResource(getResources(), R.drawable.pic_howto_1);
        pic_HowTo[0] = imgResizeDirect(pic_HowTo[0], picW, picH);

        pic_HowTo[1] = BitmapFactory.decodeResource(getResources(), R.drawable.pic_howto_2);
        pic_HowTo[1] = imgResizeDirect(pic_HowTo[1], picW, picH);

        pic_HowTo[2] = BitmapFactory.decodeResource(getResources(), R.drawable.pic_howto_3);
        pic_HowTo[2] = imgResizeDirect(pic_HowTo[2], picW, picH);

        pic_HowTo[3] = BitmapFactory.decodeResource(getResources(), R.drawable.pic_howto_4);
        pic_HowTo[3] = imgResizeDirect(pic_HowTo[3], picW, picH);

        // Each button is this fraction of the page height and half the page width, so the two
        // buttons side by side span the page width; a 1280 px tall page gives 100 px tall buttons.
        float ratioH = 0.078125f;

        pic_Button = new Bitmap[4];

        pic_Button[0] = BitmapFactory.decodeResource(getResources(), R.drawable.button_howto_main);
        pic_Button[0] = imgResizeDirect(pic_Button[0], picW/2, (int)(picH * ratioH));

        pic_Button[1] = BitmapFactory.decodeResource(getResources(), R.drawable.button_howto_start);
        pic_Button[1] = imgResizeDirect(pic_Button[1], picW/2, (int)(picH * ratioH));

        pic_Button[2] = BitmapFactory.decodeResource(getResources(), R.drawable.button_prev);
        pic_Button[2] = imgResizeDirect(pic_Button[2], picW/2, (int)(picH * ratioH));

        pic_Button[3] = BitmapFactory.decodeResource(getResources(), R.drawable.button_next);
        pic_Button[3] = imgResizeDirect(pic_Button[3], picW/2, (int)(picH * ratioH));

        // The starting images match page 0 (main and next); onDraw reassigns both on every frame.
        btn_Left = new CustomButton(pic_Button[0]);
        btn_Right = new CustomButton(pic_Button[3]);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // background
        if(pic_Background != null) canvas.drawBitmap(pic_Background, 0, 0, null);

        // picture
        if(pic_HowTo[0] != null && pic_HowTo[1] != null && pic_HowTo[2] != null && pic_HowTo[3] != null) {
            switch (howToCount) {
                case 0: canvas.drawBitmap(pic_HowTo[0], posX, posY, null);          break;
                case 1: canvas.drawBitmap(pic_HowTo[1], posX, posY, null);          break;
                case 2: canvas.drawBitmap(pic_HowTo[2], posX, posY, null);          break;
                case 3: canvas.drawBitmap(pic_HowTo[3], posX, posY, null);          break;
            }
        }

        // The button positions use pic_Button[0]'s size, which holds for every button because all
        // four are scaled alike. The buttons meet at the view's centre line and sit on the bottom
        // of the view, not of the page.
        if(pic_Button[0] != null && pic_Button[1] != null && pic_Button[2] != null && pic_Button[3] != null) {
            switch (howToCount) {
                case 0:
                    btn_Left.setBitmap(pic_Button[0]); // main
                    btn_Right.setBitmap(pic_Button[3]); // forward
                break;

                case 1:
                    btn_Left.setBitmap(pic_Button[2]); // back
                    btn_Right.setBitmap(pic_Button[3]); // forward
                break;
                case 2:
                    btn_Left.setBitmap(pic_Button[2]); // back
                    btn_Right.setBitmap(pic_Button[3]); // forward
                break;

                case 3:
                    btn_Left.setBitmap(pic_Button[2]); // back
                    btn_Right.setBitmap(pic_Button[1]); // start
                break;
            }

            // button left
            btn_Left.drawButton(canvas, w/2 - pic_Button[0].getWidth(), h - pic_Button[0].getHeight());

            // button right
            btn_Right.drawButton(canvas, w/2, h - pic_Button[0].getHeight());
        }
    }

    // How To 터치 이벤트
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 왼쪽 버튼을 눌렀을 때
        if(btn_Left.isTouched(event.getX(), event.getY()) == true) {
            // While the finger stays down, MOVE events keep hitting the button; the flag lets only
            // the first one act until ACTION_UP clears it.
            if(btn_Left.isOperated == false) {
                btn_Left.isOperated = true;
                if(howToCount > 0) howToCount--;
                else if(pic_Background != null) { // howToCount <= 0, and not already leaving
                    // After recycleBitmap the arrays and background are null, so onDraw's null
                    // checks skip drawing if another frame runs before the activity switches.
                    recycleBitmap();
                    activity_howToHandler.sendEmptyMessage(0);
                }
            }
        }
        else if(btn_Right.isTouched(event.getX(), event.getY()) == true) {
            if(btn_Right.isOperated == false) {
                btn_Right.isOperated = true;
                if(howToCount < 3) howToCount++;
                else if(pic_Background != null) { // howToCount >= 3, and not already leaving
                    recycleBitmap();
                    activity_howToHandler.sendEmptyMessage(1);
                }
            }
        }
        // The view is redrawn only on release, so a page change appears when the finger lifts.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
            btn_Left.isOperated = false;
            btn_Right.isOperated = false;
        }

        // Returning true keeps this view receiving the MOVE and UP events of the gesture.
        return true;
    }



    private void resolutionOptimize(int w, int h) {

        // constW is the page width that keeps the target ratio at full view height, and constH is
        // the height at full view width. With a 720x1280 target on a 1080x1600 view, constW is
        // 900, so the page is 900x1600 at posX 90.
        float constW = ((float)MainActivity.optimizedWidth  / MainActivity.optimizedHeight) * h;
        float constH = ((float)MainActivity.optimizedHeight / MainActivity.optimizedWidth)  * w;

        Log.i("너비와 높이", Float.toString(constW) + " " + Float.toString(constH));


        //기준이 width일 때
        if(w > constW) {
            posX = (w - constW) * 0.5f;
            posY = 0;
            picW = (int) constW;
            picH = h;
        }
        //기준이 height일 때
        else if(h > constH) {
            posX = 0;
            posY = (h - constH) * 0.5f;
            picW = w;
            picH = (int) constH;
        }
        //최대 가용 영역만큼 사용할 때
        else {
            // This branch is reached when the view already has the target aspect ratio.
            posX = 0;
            posY = 0;
            picW = w;
            picH = h;
        }

    }



    // 그림을 스케일링하는 함수
    private Bitmap imgResize(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
    private Bitmap imgResize(Bitmap bitmap, int ratio_width, int ratio_height) {
        // Integer division: ratio 2, 4 on a 1080x1920 view gives 540x480.
        return Bitmap.createScaledBitmap(bitmap, w/ratio_width, h/ratio_height, true);
    }
    private Bitmap imgResizeDirect(Bitmap bitmap, int sx, int sy) {
        return Bitmap.createScaledBitmap(bitmap, sx, sy, true);
    }



    // bitmap recycle
    public void recycleBitmap() {
        // Both arrays hold four bitmaps, so a single loop frees both.
        for(int i = 0; i < pic_HowTo.length; i++) {
            pic_HowTo[i].recycle();
            pic_HowTo[i] = null;

            pic_Button[i].recycle();
            pic_Button[i] = null;
        }
        pic_Background.recycle();
        pic_Background = null;

        System.gc();
    }



}
