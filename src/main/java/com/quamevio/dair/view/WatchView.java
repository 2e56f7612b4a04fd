/*
 * Draws a circular dial for a duration and lets the user set it by dragging around the ring. Time
 * comes in through setSeconds, which splits the seconds into hour, minute and second fields plus a
 * wedge angle of 6 degrees per minute, then redraws. A drag sets the minute from the touch angle
 * and steps hour between 0 and MAX_HOUR when the drag crosses 12 o'clock. On release, the old and
 * new total minutes go to the listener. processMove and adjusting block setSeconds during a drag
 * and for 500 ms afterwards, and the touch math uses the center cached by the first onDraw.
 */
package com.quamevio.dair.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dair.R;
import com.quamevio.dair.utils.UIUtil;

public class WatchView extends View {

    private Paint mPaintOutCircle,mPaintInCircle,mPaintArc,mPaintTextMiddle,mPaintText;

    /**
     * Set on touch down and cleared by mHandler 500 ms after release; while it is true, setSeconds
     * is ignored, so a pushed time cannot overwrite the one just chosen.
     */
    private boolean adjusting;//控制处理ACTION_UP时机

    int centerX,centerY,outRadius,inRadius;

    int circleMargin;//内外圆间距

    int middleTextHeight,otherTextHeight;//两个text高度

    int myPadding;//边距

    /**
     * Built on the first draw from the cached center and inner radius, so it does not follow later
     * size changes.
     */
    RectF oval;//绘制分钟扇形的区域

    /**
     * Sweep of the minute wedge in degrees, measured clockwise from 12 o'clock.
     */
    double minuteAngle;//分钟角度

    float downX,downY,lastX,lastY;//记录ACTION_DOWN/MOVE数据

    private Bitmap mBitmapMiaoZhen;//秒针图标
    private int bmRadius;

    /**
     * True from touch down until up or cancel.
     */
    private boolean processMove;//是否按下了指针（false时才会setSeconds）

    /**
     * Whole minutes from the last setSeconds; serves as the old value reported to the listener.
     */
    private int minutes;
    int hour,minute,second;

    Handler mHandler;

    private int seconds;

    private TextView descTextView;

    OnTimeChangedListener onTimeChangedListener;

    /**
     * Region codes returned by getPosition.
     */
    private final int TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_LEFT = 3,BOTTOM_RIGHT = 4;//圆的四个区域

    /**
     * Upper bound for hour when the drag crosses 12 o'clock.
     */
    private final int MAX_HOUR = 3;

    public WatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        mPaintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintArc.setStyle(Paint.Style.FILL);
        mPaintArc.setColor(0x40FFFFFF);

        int outStroke = UIUtil.dp2px(context,2);
        mPaintOutCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOutCircle.setStyle(Paint.Style.STROKE);
        mPaintOutCircle.setColor(0x80FFFFFF);
        mPaintOutCircle.setStrokeWidth(outStroke);

        int inStroke = UIUtil.dp2px(context,1);
        mPaintInCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintInCircle.setStyle(Paint.Style.STROKE);
        mPaintInCircle.setColor(0x50FFFFFF);
        mPaintInCircle.setStrokeWidth(inStroke);

        mPaintTextMiddle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTextMiddle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTextMiddle.setColor(Color.WHITE);
        mPaintTextMiddle.setTextSize(UIUtil.sp2px(context,60));
        mPaintTextMiddle.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();
        // The height of the large number plus 5 dp sets how far the unit labels sit above and
        // below it.
        mPaintTextMiddle.getTextBounds("99", 0, 2, rect);
        middleTextHeight = rect.height() + UIUtil.dp2px(context,5);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(UIUtil.sp2px(context,18));
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.getTextBounds("分钟", 0, 2, rect);
        otherTextHeight = rect.height();

        circleMargin = UIUtil.dp2px(context,15);
        myPadding = UIUtil.dp2px(context,1);

        mBitmapMiaoZhen = BitmapFactory.decodeResource(getResources(), R.drawable.icon_miaozhen);
        // Half the marker bitmap width is reserved outside the outer ring so the marker is not
        // clipped.
        bmRadius = mBitmapMiaoZhen.getWidth()/2;

        // Bound to the constructing thread's looper. Any message only clears adjusting, which ends
        // the post-release block on setSeconds.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                adjusting = false;
            }
        };
    }

    public void setDescTextView(TextView descTextView) {
        this.descTextView = descTextView;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * Example: 3725 seconds gives second 5, minutes 62, minute 2, hour 1 and minuteAngle 12.
     * postInvalidate, unlike invalidate, may be called from a non-UI thread.
     */
    public void setSeconds(int seconds){
        if(processMove||adjusting){//拖动或调整中时不更新
            return;
        }
        this.seconds = seconds;
        this.second = this.seconds%60;
        this.minutes = this.seconds/60;
        this.minute = this.minutes%60;
        this.hour = this.seconds/60/60;
        this.minuteAngle = (float)this.minute*1.f%60/60*360;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int tmp = (width<height)?width:height;
        // Geometry is computed only on the first draw and then cached, and touch handling reads
        // the same center. For a 300 by 400 view with a 40 px wide bitmap, outRadius is (300 - 40)
        // / 2 = 130 minus the padding.
        if(centerX<=0){
            centerX = width/2;
            centerY = height/2;
            outRadius = (tmp-bmRadius*2)/2 - myPadding;
            inRadius = outRadius - circleMargin;
        }

        canvas.drawCircle(width/2,height/2,outRadius,mPaintOutCircle);//画外表盘

        canvas.drawCircle(width/2,height/2,inRadius,mPaintInCircle);//画里表盘

        if(oval==null){
            oval = new RectF(centerX-inRadius,centerY-inRadius,centerX+inRadius,centerY+inRadius);
        }
        // The sweep starts at -90, which is 12 o'clock, and runs clockwise by minuteAngle.
        if(minute>0&&minuteAngle!=0){//分钟角度为0时不画
            canvas.drawArc(oval, -90, (float)minuteAngle,true,mPaintArc);//画分钟部分背景
        }

        Paint.FontMetrics fontMetrics = mPaintTextMiddle.getFontMetrics();

        // The hour label sits above the large number and the unit label below it. The large
        // number's baseline is shifted by half of ascent plus descent so it is centered vertically
        // on centerY.
        if(hour>0){
            //  二 小时
            canvas.drawText(hour+getResources().getString(R.string.hour),centerX,centerY - middleTextHeight/2 - otherTextHeight,mPaintText);
        }
        // With no minutes, the large number shows second instead, labelled with the seconds
        // string.
        if(minute>0){//有分钟，画分钟
            // 45 中间文本
            canvas.drawText(minute+"",centerX,centerY - (fontMetrics.ascent+fontMetrics.descent)/2,mPaintTextMiddle);
            // 分钟
            canvas.drawText(getResources().getString(R.string.minute),centerX,centerY + middleTextHeight/2 + otherTextHeight,mPaintText);
        }else{
            canvas.drawText(second+"",centerX,centerY - (fontMetrics.ascent+fontMetrics.descent)/2,mPaintTextMiddle);
            canvas.drawText(getResources().getString(R.string.second),centerX,centerY + middleTextHeight/2 + otherTextHeight,mPaintText);
        }

        canvas.save();//先保存

        //画秒针
        int tmpDegree = (60-seconds%60)*6;
        // The marker angle is (60 - seconds % 60) * 6, and the canvas is then turned -90 degrees
        // about the center. Seconds 0 gives 360, the right-hand point, rotated to the top; 15
        // gives 270, above the center, rotated to the left. i and j are the bitmap's top-left
        // corner, offset by bmRadius so its center sits on the ring.
        int i = (int) (centerX + outRadius * Math.cos(tmpDegree * Math.PI / 180) + 0.5) - bmRadius;
        int j = (int) (centerY + outRadius * Math.sin(tmpDegree * Math.PI / 180) + 0.5) - bmRadius;

        canvas.rotate(-90, centerX, centerY);//角度偏移
        canvas.drawBitmap(mBitmapMiaoZhen, i, j, mPaintOutCircle);

        // Undoes the rotation so any later drawing on this canvas is unaffected.
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                processMove = true;//按下时，停止setSeconds更新
                adjusting =true;//ACTION_UP时机
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;

                // getDegree measures from the positive x axis with up negative, so adding 90 gives
                // a clockwise angle from 12 o'clock. A touch straight right of the center gives 90
                // and minute 15; one straight above gives -90 + 450 = 360, reduced to 0.
                double degree = getDegree(downX - centerX, downY - centerY);
                if (degree >= 0) {
                    minuteAngle = 90 + degree;
                } else {
                    minuteAngle = 90 + 360 + degree;
                }
                minuteAngle %= 360;
                // Rounds to the nearest minute, at 6 degrees per minute.
                minute = (int) ((minuteAngle/360.f*60)+0.5);
                if(descTextView!=null){
                    descTextView.setText(getResources().getString(R.string.finish_set));
                }
                invalidate();
                // Returning true on down makes this view receive the rest of the gesture; the
                // other cases end by returning false.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                if(descTextView!=null){
                    descTextView.setText(getResources().getString(R.string.adject_time));
                }
                processMove = false;
                // processMove drops at once, but adjusting stays set until this message arrives,
                // so setSeconds stays ignored for another 500 ms.
                mHandler.sendEmptyMessageDelayed(1,500);
                // Example: after setSeconds(3725), minutes is 62; with hour 1 and minute 30
                // chosen, totalMinute is 90, and the listener gets 62 and 90. An unchanged total
                // sends nothing.
                int totalMinute = (hour * 60 + minute);
                if(totalMinute!=this.minutes&&onTimeChangedListener!=null){
                    onTimeChangedListener.onTimeChanged(this,this.minutes,totalMinute);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                float y = event.getY();
                float x = event.getX();

                float dX = x - lastX;
                float dY = y - lastY;

                float absX = Math.abs(dX);
                float absY = Math.abs(dY);
                // Events with no movement since the previous one are skipped.
                if(absX>0||absY>0){//当上下左右滑动
                    double tmpDegree = getDegree(x - centerX, y - centerY);
                    if (tmpDegree >= 0) {
                        minuteAngle = 90 + tmpDegree;
                    } else {
                        minuteAngle = 90 + 360 + tmpDegree;
                    }
                    minuteAngle %= 360;

                    // Crossing the vertical line through the center in the upper half means
                    // passing 12 o'clock. Left to right, which is clockwise, adds an hour up to
                    // MAX_HOUR; right to left removes one down to 0.
                    if(y<=centerY){//北半区
                        if(x>=centerX&&lastX<=centerX){//从左向右
                            if(hour<MAX_HOUR){
                                ++hour;
                            }
                        }else if(x<centerX&&lastX>=centerX){//从右向左
                            if(hour>0){
                                --hour;
                            }
                        }
                    }
                    minute = (int) ((minuteAngle/360.f*60)+0.5);
                    // After a move with no hours, minute is kept at 1 or more.
                    if(hour==0&&minute<=0){
                        minute = 1;
                    }
                    invalidate();
                }
                // Updated on every move, including skipped ones, so each crossing check compares
                // against the previous event.
                lastX = x;
                lastY = y;
                break;
            }
        }
        return false;
    }

    //x轴右边为0，上边为负
    private double getDegree(float x, float y) {
        return Math.toDegrees(Math.atan2(y,x));
    }

    /**
     * 获取点所在区域，在onDraw第一次加载后缓存了组件大小
     */
    private int getPosition(int x, int y){
        // Points on the center lines count as bottom or right. The check depends on centerX and
        // centerY cached by the first onDraw.
        if(y >=centerY){//南半区
            if(x >=centerX){//东
                return BOTTOM_RIGHT;
            }else{
                return BOTTOM_LEFT;
            }
        }else{//北半区,东2.西1
            if(x>=centerX){
                return TOP_RIGHT;
            }else{
                return TOP_LEFT;
            }
        }
    }


    /**
     * Called on release with the total minutes from the last setSeconds and the total chosen by
     * the drag.
     */
    public interface OnTimeChangedListener{
        void onTimeChanged(WatchView watchView,int oldTime,int newTime);
    }
}
