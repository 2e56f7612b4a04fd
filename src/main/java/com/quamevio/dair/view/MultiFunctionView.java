/*
 * A round text button: a faint full circle with centred white text. The text either invites the
 * user to open the aroma or, in the aroma-on style, shows the time left, with a cyan arc for the
 * share remaining. setStyle and setLeftAndTotalSeconds both rebuild the text and request a redraw.
 * The arc is drawn before super.onDraw so the text sits on top.
 */
package com.quamevio.dair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.quamevio.dair.R;
import com.quamevio.dair.utils.DateUtil;
import com.quamevio.dair.utils.UIUtil;

/**
 * 灯光界面底部的圆形按钮：3 雾化关闭，提示开启；2 雾化中，显示剩余时间和进度
 */
public class MultiFunctionView extends TextView {

    /**
     * Any other style value shows the open-aroma prompt.
     */
    private static final int STYLE_AROMA_ON = 2;

    private Paint mPaintCircle, mPaintArc;
    private RectF oval = new RectF();
    private int style;
    private int leftSeconds, totalSeconds;

    public MultiFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        int stroke = UIUtil.dp2px(context, 3);

        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(stroke);
        mPaintCircle.setColor(0x50FFFFFF);

        // Copies the circle paint so the arc keeps the same stroke width and style; only the
        // colour changes.
        mPaintArc = new Paint(mPaintCircle);
        mPaintArc.setColor(0xFF26C6DA);
    }

    public void setStyle(int style) {
        this.style = style;
        updateText();
    }

    public void setLeftAndTotalSeconds(int left, int total) {
        leftSeconds = left;
        totalSeconds = total;
        updateText();
    }

    private void updateText() {
        if (style == STYLE_AROMA_ON) {
            // The label and the formatted time are on two lines, e.g. getHms(leftSeconds) below
            // the aroma_left text.
            setText(getResources().getString(R.string.aroma_left) + "\n" + DateUtil.getHms(leftSeconds));
        } else {
            setText(R.string.open_aroma);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by a full stroke width, so half a stroke of margin stays between the ring and the
        // view's edge.
        float inset = mPaintCircle.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, mPaintCircle);
        // Checking totalSeconds > 0 avoids dividing by zero. The sweep is the share left: 300 of
        // 1200 seconds gives 90 degrees clockwise from the top (−90).
        if (style == STYLE_AROMA_ON && totalSeconds > 0) {
            canvas.drawArc(oval, -90, 360f * leftSeconds / totalSeconds, false, mPaintArc);
        }
        super.onDraw(canvas);
    }
}
