/*
 * A progress ring with the percentage in the middle: a faint full ring, a green arc from the top
 * for the part done, and large centred text. setProgress stores the value in a volatile field and
 * calls postInvalidate, which lets other threads update it safely.
 */
package com.quamevio.dair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quamevio.dair.utils.UIUtil;

/**
 * 圆环进度条，中间显示百分比；可在非UI线程设置进度
 */
public class RoundProgressBar extends View {

    private Paint mPaintRing, mPaintProgress, mPaintText;
    private RectF oval = new RectF();
    private volatile int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int stroke = UIUtil.dp2px(context, 6);

        mPaintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRing.setStyle(Paint.Style.STROKE);
        mPaintRing.setStrokeWidth(stroke);
        mPaintRing.setColor(0x50FFFFFF);

        mPaintProgress = new Paint(mPaintRing);
        mPaintProgress.setColor(0xFF4CAF50);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setColor(0xFFFFFFFF);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(UIUtil.sp2px(context, 28));
    }

    public void setProgress(int percent) {
        progress = percent;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by a full stroke width so the whole ring stays inside the view.
        float inset = mPaintRing.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, mPaintRing);
        // The arc is progress/100 of a full turn, so 25 gives 90 degrees clockwise from the top.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, mPaintProgress);
        Paint.FontMetrics fm = mPaintText.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent + descent lowers the baseline until
        // the text's vertical middle sits on the view's centre.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mPaintText);
    }
}
