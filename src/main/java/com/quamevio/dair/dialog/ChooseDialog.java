/*
 * Builds a two-button prompt. The constructor and setters store the title, message, button texts,
 * listeners, text gravity and outside-touch flag in fields, and onCreate reads them once when the
 * dialog is first shown. Each button click dismisses the dialog before passing the click to the
 * caller's listener. Touches on the outer layout view dismiss it only while the stored flag is
 * set.
 */
package com.quamevio.dair.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dair.R;

/**
 * 选择提示对话框
 */
public class ChooseDialog extends Dialog {
    String title;
    CharSequence message;
    View.OnClickListener leftBtnListener;
    String leftBtnText;
    View.OnClickListener rightBtnListener;
    String rightBtnText;
    /**
     * Centers the message both ways by default; onCreate applies it to the content view.
     */
    int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    private boolean canceledOnTouchOutside;

    /**
     * 显示一个文字提示框
     */
    public ChooseDialog(Context context, CharSequence message, String title) {
        super(context, R.style.translucentDialog);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        // A null or empty title hides both the title view and its divider line, so no blank header
        // is shown.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        TextView contentView = ((TextView) findViewById(R.id.tv_dialog_content));

        contentView.setText(message);
        contentView.setGravity(gravity);

        Button button1 = (Button) findViewById(R.id.btn_choose_left);
        // Null or empty text keeps whatever label the layout defines.
        if (!TextUtils.isEmpty(leftBtnText)) {
            button1.setText(leftBtnText);
        }
        button1.setOnClickListener(leftBtnListener);
        // Dismisses first, then calls the stored listener if it is not null; the field is read at
        // click time.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }
            }
        });
        Button button2 = (Button) findViewById(R.id.btn_choose_right);
        if (!TextUtils.isEmpty(rightBtnText)) {
            button2.setText(rightBtnText);
        }
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the view still handles it. Dismissal
        // happens only while the flag is set.
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Call this before the first show, because onCreate reads these fields only once.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        leftBtnText = text;
        leftBtnListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightBtnText = text;
        rightBtnListener = listener;
    }

    /**
     * 设置文字对齐方式
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
