/*
 * Abstract title bar on a vertical LinearLayout, with a left back view, a title and an optional
 * right image button. Subclasses must add children with the titlebar_* ids and then call
 * initBaseView. That method looks the children up, wires the default back action and applies the
 * TitleBar attributes from XML. The public setters return the bar itself, so calls can be chained.
 */
package com.quamevio.dair.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dair.R;
import com.quamevio.dair.utils.ResourceUtil;

public abstract class BaseTitleBar extends LinearLayout  {

    private TextView tv_left;
    private TextView tv_title;
    private ImageButton ib_right_more;
    private int buttonSize = 0;

    /**
     * The constructors only pass through. Nothing is looked up until a subclass calls
     * initBaseView.
     */
    public BaseTitleBar(Context context) {
        super(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
	public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Precondition: children with titlebar_tv_left, titlebar_tv_title and titlebar_ibtn_right_more
     * must already be inside this view. findViewById searches only this bar's hierarchy, and
     * tv_left and tv_title are used at once.
     */
    protected void initBaseView(final Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        buttonSize = ResourceUtil.getDimenPixelSize(context,R.dimen.titlebar_btn_width);

        tv_left = (TextView) findViewById(R.id.titlebar_tv_left);
        ib_right_more = (ImageButton)findViewById(R.id.titlebar_ibtn_right_more);
        // The default left action goes back only when the bar's Context is an Activity; with any
        // other Context a tap does nothing. setLeftLis and setLeftImgAndLis replace this listener.
        tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context instanceof Activity)
					((Activity)context).onBackPressed();
			}
		});
        tv_title = (TextView) findViewById(R.id.titlebar_tv_title);
        
        int titleTextSize=ResourceUtil.getDimensionNumber(context, R.dimen.titlebar_title_textsize);
        // TextView.setTextSize(float) reads the number as sp, so the dimen's integer value is
        // applied in sp units.
        tv_title.setTextSize(titleTextSize);

        // With no XML attributes, the layout's own back visibility and title text stay as they
        // are.
        if(null!= attrs && attrs.getAttributeCount() > 0){

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

            if(null != a){
                int count = a.getIndexCount();

                String title = null;
                for(int i = 0;i < count;i++){
                    int typeIndex = a.getIndex(i);
                    // Indexes 0 and 1 are positions in the R.styleable.TitleBar array, so they
                    // follow the order in which the attributes are declared. Reordering that
                    // declaration changes which case runs.
                    switch (typeIndex){
                        // 是否显示返回按钮
                        case 0:
                            boolean showBackBtn = a.getBoolean(typeIndex,true);
                            // INVISIBLE rather than GONE keeps the back view's space in the
                            // layout.
                            tv_left.setVisibility(showBackBtn ? VISIBLE : INVISIBLE);
                            break;
                        // 标题文字
                        case 1:
                            title = a.getString(typeIndex);
                            break;
                    }
                }
                // recycle hands the TypedArray back for reuse. The title was already copied out as
                // a String, so it stays usable.
                a.recycle();

                // An empty or missing title leaves whatever text the layout set.
                if(!TextUtils.isEmpty(title)){
                    tv_title.setText(title);
                }
            }
        }
    }


    public BaseTitleBar setTitleText(CharSequence text){
        tv_title.setText(text);
        return this;
    }

    public BaseTitleBar setTitleText(int resid){
        tv_title.setText(resid);
        return this;
    }

    public BaseTitleBar setTitleTextColor(int resColorInt) {
        tv_title.setTextColor(resColorInt);
        return this;
    }

    public String getTitleText() {
        return tv_title.getText().toString();
    }
    
    
    
    /**
     * Replaces the default back action and draws resDrawable at its intrinsic size to the left of
     * the text. Passing 0 for resDrawable removes the left drawable.
     */
    public BaseTitleBar setLeftImgAndLis(int resDrawable,OnClickListener lis){
    	tv_left.setOnClickListener(lis);
    	tv_left.setCompoundDrawablesWithIntrinsicBounds(resDrawable, 0, 0, 0);
		return this;
    }

    public BaseTitleBar setLeftLis(OnClickListener lis){
    	tv_left.setOnClickListener(lis);
		return this;
    }
    
    /**
     * Only these two setters make the right button visible, and nothing in this class hides it
     * again.
     */
    public BaseTitleBar setRightMoreImgAndLis(int drawableRes,OnClickListener lis){
    	ib_right_more.setImageResource(drawableRes);
    	ib_right_more.setOnClickListener(lis);
    	ib_right_more.setVisibility(VISIBLE);
    	return this;
    }
    
    public BaseTitleBar setRightMoreLis(OnClickListener lis){
    	ib_right_more.setOnClickListener(lis);
    	ib_right_more.setVisibility(VISIBLE);
    	return this;
    }
    
   
    public TextView getTitleView(){
    	return tv_title;
    }
    
    public TextView getLeftView(){
    	return tv_left;
    }
    
    public ImageButton getImageMore() {
		return ib_right_more;
	}
}
