/*
 * Provides a ScrollView whose single child can be pulled past the top or bottom edge and springs
 * back on release. While the scroll position sits at either end, each move shifts the child's
 * layout by a quarter of the finger travel and saves its rest bounds in normal. On up or cancel,
 * the child is animated and laid out back to those bounds. When the child fits inside the view,
 * interception claims vertical drags and leaves horizontal ones to the children.
 */
package com.quamevio.dair.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可回弹的ScrollView
 *
 */
public class ReboundScrollView extends ScrollView {

	private View inner;// 孩子View

	private float y;// 点击时y坐标

	/**
	 * Stays empty while the child is at rest; once non-empty, it holds the rest bounds and also
	 * marks that a spring-back is due.
	 */
	private Rect normal = new Rect();// 矩形(这里只是个形式，只是用于判断是否需要动画.)

	private static final int size = 4;// 手指移动距离与pull down拉动距离的比例

	/**
	 * Paging touch slop read in init; a move must exceed it along an axis before it counts as a
	 * horizontal or vertical drag.
	 */
	int mTouchSlop;
	float mLastMotionX,mLastMotionY;
	boolean mIsIntercepted = false;//是否拦截事件
	/**
	 * Reset to true on each down; once a move is judged horizontal, it stays false for the rest of
	 * that gesture, so a later vertical turn cannot be taken from the child.
	 */
	boolean mCanIntercept = true;

	public ReboundScrollView(Context context) {
		super(context);
		init(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}

	/**
	 * 在onFinishInflate()中对关键的parent ScrollView中的child View进行索引。
	 */
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The custom interception runs only when the child is no taller than this view, so the
		// ScrollView itself would not scroll; taller content gets the stock behavior.
		if(inner!=null && inner.getMeasuredHeight()<= getHeight()){
			float x = ev.getX();
			float y = ev.getY();

			switch (ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					mLastMotionX = x;
					mLastMotionY = y;
					mIsIntercepted = false;
					mCanIntercept = true;
					break;

				case MotionEvent.ACTION_MOVE:
					if(mCanIntercept){
						float xDiff = Math.abs(x - mLastMotionX);
						float yDiff = Math.abs(y - mLastMotionY);
						/**
						 * 这段代码要做的就是
						 * 如果当前的手势是横滑的话，
						 * 那这次事件交给子View处理，并且提前设置 mCanIntercept = false
						 * 因为可能用户一开始可能是横滑，然后又变成了下滑。
						 * 如果没有提前设置mCanIntercept=false,就会导致值依然为true，
						 * 下次进入MOVE事件内部，就会有机会拦截。
						 */
						if(mTouchSlop<xDiff && yDiff<xDiff){
							mCanIntercept = false;
						}

						/**
						 * 这段则是 在actionDOWN 的x，y已经被记录过了，现在actionMOVE
						 * 当手势的Y轴移动大于所规定的最小值时，拦截事件！
						 */
						if(mTouchSlop<yDiff && xDiff<yDiff){
							mIsIntercepted = true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					break;
			}
			//未拦截时交给父类处理
			if(!mIsIntercepted){
				return super.onInterceptTouchEvent(ev);
			}

			// Once a vertical drag is detected, every later event of the gesture is claimed here,
			// which routes the stream to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 监听touch
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner == null) {
			return super.onTouchEvent(ev);
		} else {
			// Pull handling runs first, and the stock handler still receives the same event
			// afterwards.
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * touch事件的具体逻辑
	 * 
	 * @param event
	 */
	public void commOnTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			y = event.getY();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 判断是否需要动画
			if (isNeedAnimation()) {
				animation();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// 滚动时一次性移动的距离
			if (isNeedMove()) {
				float nowY = event.getY();
				// Positive when the finger moves up. Integer division by size keeps a quarter,
				// truncated toward zero: a 40 px downward move gives -40 and shifts the child down
				// 10 px, while moves under 4 px shift nothing.
				int deltaY = (int) (y - nowY);// 滚动距离
				int scrollY = deltaY / size;
				y = nowY;
				// 首次移动时只记录正常位置
				if (normal.isEmpty()) {
					normal.set(inner.getLeft(), inner.getTop(),
							inner.getRight(), inner.getBottom());
					return;
				}
				// Moving the child by layout leaves scrollY untouched, so isNeedMove keeps
				// returning true for the whole pull.
				inner.layout(inner.getLeft(), inner.getTop() - scrollY,
						inner.getRight(), inner.getBottom() - scrollY);
			}
			// Tracking y even when nothing shifted keeps the next delta measured from the latest
			// finger position rather than from the down point.
			y = event.getY();
			break;
		}
	}

	// 回弹动画
	public void animation() {
		// The offsets are relative to the rest bounds applied just below. Clearing normal
		// afterwards lets the next pull record fresh bounds.
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);
		ta.setDuration(200);
		inner.startAnimation(ta);
		// 设置回到正常的布局位置
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();

	}

	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	public boolean isNeedMove() {
		int offset = inner.getMeasuredHeight() - getHeight();//内部view和滑动view的差;
		int scrollY = getScrollY();//滑动出父view的距离

		//滑动到顶部或底部时需要移动
		if (scrollY == 0 || scrollY == offset) {
			return true;
		}
		return false;
	}

}
