/*
 * A touchable hue ring. A sweep gradient paints the hues around the circle, and a white circle
 * marks the selected hue. A touch becomes an angle around the view's centre, that angle becomes
 * the hue, and updateColorSelection redraws and reports the colour at full saturation and
 * brightness. The shader is rebuilt on every size change because the gradient is centred on the
 * view.
 */
package com.quamevio.dair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quamevio.dair.utils.UIUtil;

/**
 * 色相环：0度在右侧顺时针增加，标出当前选中的色相
 */
public class ColorView extends View {

    /**
     * Red sits at both ends so the gradient closes smoothly at 0/360 degrees. With null positions
     * the seven colours are spread evenly, one every 60 degrees, matching HSV hues: yellow at 60,
     * green at 120, blue at 240.
     */
    private static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private Paint mPaintRing, mPaintSelect;
    private int ringWidth;
    /**
     * Hue in degrees. Values set from touches lie in 0 to under 360, and the field starts at 0,
     * which is red.
     */
    private float hue;
    private OnColorChangedListener onColorChangedListener;

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = UIUtil.dp2px(context, 24);

        mPaintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRing.setStyle(Paint.Style.STROKE);
        mPaintRing.setStrokeWidth(ringWidth);

        mPaintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSelect.setStyle(Paint.Style.STROKE);
        mPaintSelect.setColor(Color.WHITE);
        mPaintSelect.setStrokeWidth(UIUtil.dp2px(context, 3));
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    /**
     * 移动选中位置，并把该色相的颜色通知监听者
     */
    public void updateColorSelection(float hue) {
        this.hue = hue;
        invalidate();
        if (onColorChangedListener != null) {
            // Saturation and value are both 1, so hue 120 gives pure green, 0xFF00FF00.
            onColorChangedListener.onColorChanged(this, Color.HSVToColor(new float[]{hue, 1f, 1f}));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the same centre as the ring drawn in onDraw, so each hue lands at its matching
        // angle.
        mPaintRing.setShader(new SweepGradient(w / 2f, h / 2f, HUE_COLORS, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The stroke is centred on the radius, so the ring spans radius ± ringWidth/2 and its
        // outer edge stays ringWidth/2 inside the smaller half-size of the view.
        float radius = Math.min(centerX, centerY) - ringWidth;
        canvas.drawCircle(centerX, centerY, radius, mPaintRing);

        double angle = Math.toRadians(hue);
        // Canvas y grows downward, so a larger angle moves the marker clockwise, the same way as
        // the gradient; hue 90 puts it straight below the centre.
        canvas.drawCircle((float) (centerX + radius * Math.cos(angle)),
                (float) (centerY + radius * Math.sin(angle)), ringWidth / 2f, mPaintSelect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // atan2 with y pointing down gives −180 to 180 degrees; a touch straight above the
            // centre gives −90, which the next line maps to 270.
            double degree = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                    event.getX() - getWidth() / 2f));
            updateColorSelection((float) (degree < 0 ? degree + 360 : degree));
        }
        // Always returns true so the view keeps getting the MOVE events of the gesture. A touch
        // anywhere, even off the ring, changes the hue.
        return true;
    }

    public interface OnColorChangedListener {
        void onColorChanged(ColorView colorView, int color);
    }
}
