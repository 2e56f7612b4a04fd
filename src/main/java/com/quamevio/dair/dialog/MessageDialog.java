/*
 * Shows a title and a message with a single close button; both texts come from the constructor and
 * are bound in onCreate on first show. Touches on the outer layout view dismiss it only when
 * setCanceledOnTouchOutside stored true, because the override keeps the flag locally instead of
 * passing it to super.
 */
package com.quamevio.dair.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dair.R;

/**
 * 提示对话框
 */
public class MessageDialog extends Dialog {
    private CharSequence message;
    private CharSequence title;
    private boolean canceledOnTouchOutside;

    /**
     * 显示一个文字提示框
     */
    public MessageDialog(Context context, CharSequence message, String title) {
        super(context, R.style.translucentDialog);
        this.message = message;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        // A null or empty title hides the title view and its divider.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(message);
        // The close button only dismisses the dialog.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false, so this listener does not consume the touch.
                if (canceledOnTouchOutside)
                    dismiss();
                return false;
            }
        });
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
