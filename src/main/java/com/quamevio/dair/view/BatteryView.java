/*
 * Battery icon view that draws a fill rectangle whose height follows a percent level, with a
 * charging bitmap on top while charging. Its size is fixed to the battery bitmap. setCharging
 * starts a java.util.Timer that flips fillColor every second on a background thread and posts to a
 * main-looper Handler. That Handler copies the colour into the paint and redraws. Turning charging
 * off, or detaching the view, cancels the timer and restores the plain fill.
 */
package com.quamevio.dair.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.quamevio.dair.R;
import com.quamevio.dair.utils.LogUtil;
import com.quamevio.dair.utils.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryView extends View {

    /**
     * Level in percent. Values of 100 and above draw a full fill, because onDraw only shrinks the
     * rect below 100.
     */
    int curValue = 70;
    Bitmap mBitmap;
    Bitmap mBitmapCharging;
    private Paint mPaintFill;
    private Paint mPaintBitmap;

    public void setCurValue(int value) {
        curValue = value;
        this.invalidate();
    }

    /**
     * While charging, the timer thread writes this value and the main thread reads it when a tick
     * message arrives. 0xCFFFFFFF is the plain, non-charging colour.
     */
    int fillColor = 0xCFFFFFFF;
    int myPadding = 0;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always exactly the size of
        // icon_battery. That bitmap is decoded in init, which the constructor runs before any
        // measure.
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    private void init(Context context) {
        mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(fillColor);

        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBitmap.setStyle(Paint.Style.FILL);
        mPaintBitmap.setColor(Color.GREEN);

        Resources res = getResources();
        mBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_battery);
        mBitmapCharging = BitmapFactory.decodeResource(res, R.drawable.icon_charging);
        // One dp of inset on the left, right and bottom of the fill rect.
        myPadding = UIUtil.dp2px(context, 1);

        // Created in init, before any timer can start, because every tick posts to it. It is bound
        // to the main looper, so the paint change and invalidate run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A tick that ran while charging was turned off keeps the plain fill.
                if (charging) {
                    mPaintFill.setColor(fillColor);
                    invalidate();
                }
            }
        };
    }

    boolean charging = false;

    public void setCharging(boolean isCharging) {
        // A repeated call with the same state returns early, so a second true never starts a
        // second timer.
        if (isCharging == charging)
            return;

        charging = isCharging;
        if (charging) {
            startChargingTimer();
        } else {
            // The colour is reset before the timer stops, so the plain fill is in the paint at
            // once, even if a tick is still pending.
            fillColor = 0xCFFFFFFF;
            mPaintFill.setColor(fillColor);
            stopChargingTimer();
        }
    }

    Rect mChargingRect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int top = UIUtil.dp2px(getContext(), 2);
        // Worked example, with a height of 40 px, myPadding 1 px and top 2 px: the rect runs from
        // 2 to 39, which is 37 px tall. At 50 percent its top moves to (int)(39 - 18.5) = 20, so
        // the fill grows up from the bottom.
        Rect fillRect = new Rect(myPadding, top, width - myPadding, height - myPadding);
        if (curValue < 100) {
            float percent = curValue * 1.0f / 100f;
            fillRect.top = (int) (fillRect.bottom - fillRect.height() * percent);
        }
        canvas.drawRect(fillRect, mPaintFill);
        // The charging position is computed once, from the size at the first draw, and reused
        // afterwards. It centres the charging bitmap horizontally, with its bottom 2 × myPadding
        // above the view's bottom.
        if (mChargingRect == null) {
            int chargingWidth = mBitmapCharging.getWidth();
            int chargingHeight = mBitmapCharging.getHeight();

            int chargingLeft = (width - chargingWidth) / 2;
            int chargingTop = height - myPadding * 2 - chargingHeight;
            mChargingRect = new Rect(chargingLeft, chargingTop, chargingLeft + chargingWidth, chargingTop
                    + chargingHeight);
        }

        // The battery bitmap is drawn after the fill, so it lies on top of it.
        canvas.drawBitmap(mBitmap, 0, 0, mPaintBitmap);
        if (charging)
            canvas.drawBitmap(mBitmapCharging, mChargingRect.left, mChargingRect.top, mPaintBitmap);
    }

    Timer timer;
    Handler mHandler;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: the blinking timer stops with it.
        setCharging(false);
    }

    private void startChargingTimer() {
        timer = new Timer();
        // schedule with delay 0 and period 1000 runs the first tick at once, then every 1000 ms on
        // the Timer's own thread. Starting from 0xCFFFFFFF, the colour goes 0x8FFFFFFF,
        // 0x1FFFFFFF, 0x8FFFFFFF, and so on.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 充电时填充色在两种透明度之间闪烁
                fillColor = fillColor == 0x8FFFFFFF ? 0x1FFFFFFF : 0x8FFFFFFF;
                LogUtil.writeDebug("fillColor:" + Integer.toHexString(fillColor));
                mHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * A null timer is skipped. The field is cleared because a cancelled Timer cannot be scheduled
     * again, so the next charging start must create a new one.
     */
    private void stopChargingTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
