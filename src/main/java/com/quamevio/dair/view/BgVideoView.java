/*
 * VideoView that sizes itself so the video covers the window at the video's aspect ratio. Callers
 * pass the window size and the video size through the two setters, in either order. Once all four
 * values are non-zero and the view has layout params, updateLayout writes the covering size into
 * the params, and onMeasure then reports exactly that size.
 */
package com.quamevio.dair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.quamevio.dair.utils.LogUtil;

public class BgVideoView extends VideoView {
    int mWindowWidth, mWindowHeight, mViewWidth, mViewHeight, mVideoWidth, mVideoHeight;

    public void setWindowWidthAndHeight(int w, int h) {
        mWindowWidth = w;
        mWindowHeight = h;
        updateLayout();
    }

    public void setVideoWidthAndHeight(int w, int h) {
        mVideoWidth = w;
        mVideoHeight = h;
        updateLayout();
    }

    public BgVideoView(Context context) {
        super(context);
    }

    public BgVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After updateLayout has run, the parent's measure specs are ignored. Before that, the
        // spec sizes are used, with 0 as the default.
        if (mViewWidth > 0 && mViewHeight > 0) {
            setMeasuredDimension(mViewWidth, mViewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);

            LogUtil.writeDebug("onMeasure width:" + width + ",height:" + height + ",mViewWidth:" + mViewWidth
                    + ",mViewHeight:" + mViewHeight);
            setMeasuredDimension(width, height);
        }

    }

    // 按视频宽高比铺满窗口，超出部分被裁剪
    private void updateLayout() {
        // Any zero size returns early, which also keeps the divisions below from dividing by zero.
        // A call made before both sizes are known therefore does nothing.
        if (mVideoHeight == 0 || mVideoWidth == 0 || mWindowHeight == 0 || mWindowWidth == 0)
            return;

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params nothing is computed, mViewWidth stays 0, and onMeasure keeps its
        // default sizing.
        if (lp == null)
            return;

        float videoRatio = (float) mVideoWidth / mVideoHeight;
        float windowRatio = (float) mWindowWidth / mWindowHeight;
        if (videoRatio == windowRatio) {
            lp.width = mWindowWidth;
            lp.height = mWindowHeight;
        } else if (videoRatio < windowRatio) {
            lp.width = mWindowWidth;
            lp.height = (int) ((float) mWindowWidth / mVideoWidth * mVideoHeight);
        } else {
            lp.height = mWindowHeight;
            lp.width = (int) ((float) mWindowHeight / mVideoHeight * mVideoWidth);
        }
        LogUtil.writeDebug("updateLayout lp.width：" + lp.width + ",lp.height:" + lp.height);
        mViewWidth = lp.width;
        mViewHeight = lp.height;
        setLayoutParams(lp);
    }
}
