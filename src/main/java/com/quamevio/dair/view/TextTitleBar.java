/*
 * Builds a title bar by inflating a text layout into the BaseTitleBar, then exposes the right-hand
 * text view through setters, most of which return this so calls can be chained.
 */
package com.quamevio.dair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dair.R;

public class TextTitleBar extends BaseTitleBar {

	private TextView tv_right;

	public TextTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	public TextTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public TextTitleBar(Context context) {
		super(context);
		init(context,null);
	}

	/**
	 * The right text view is looked up only after the layout has been inflated into this view with
	 * attachToRoot set to true, so this order must hold.
	 */
	private void init(Context context, AttributeSet attrs) {

		this.setBackgroundResource(R.color.titlebar_background);

		LayoutInflater.from(context).inflate(R.layout.title_bar_text,this,true);

        initBaseView(context, attrs);

		tv_right = (TextView) findViewById(R.id.titlebar_tv_right);
	}

	public TextTitleBar setRightVisible(boolean isVisible){
		tv_right.setVisibility(isVisible?View.VISIBLE:View.GONE);
		return this;
	}

	/**
	 * Both overloads also make the text visible, undoing an earlier setRightVisible(false).
	 */
	public TextTitleBar setRightTextAndLis(int text,View.OnClickListener onClickListener){
		tv_right.setText(text);
		tv_right.setOnClickListener(onClickListener);
		tv_right.setVisibility(View.VISIBLE);
		return this;
	}
	public TextTitleBar setRightTextAndLis(CharSequence text,View.OnClickListener onClickListener){
		tv_right.setText(text);
		tv_right.setOnClickListener(onClickListener);
		tv_right.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Unlike the other setters, these two return nothing and cannot be chained.
	 */
	public void setRightText(CharSequence charSequence){
		tv_right.setText(charSequence);
	}
	public void setRightText(int id){
		tv_right.setText(id);
	}

	public TextTitleBar setRightTextColor(int color) {
		tv_right.setTextColor(color);
		return this;
	}

	public TextView getTv_right() {
		return tv_right;
	}
}
