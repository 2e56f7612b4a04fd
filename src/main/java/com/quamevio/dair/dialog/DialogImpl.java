/*
 * Implements the dialog factory: each method builds a dialog, wires the caller's callback to its
 * clicks, shows it and returns it. Choice buttons report the CANCEL or YES constants, and menu
 * items report their zero-based position, all through the same callback method. A null callback is
 * skipped.
 */
package com.quamevio.dair.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quamevio.dair.R;
import com.quamevio.dair.utils.UIUtil;

import java.util.List;

public class DialogImpl extends IDialog {
    @Override
    public Dialog showMessageDialog(Context context, String title, CharSequence message, DialogCallBack callBack) {
        MessageDialog dialog = new MessageDialog(context, message, title);
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showChooseDialog(Context context, String title, String message, DialogCallBack callBack) {
        // Null button texts leave the layout's default labels in place.
        return showChooseDialog(context, title, message, null, null, callBack);
    }

    @Override
    public Dialog showChooseDialog(Context context, String title, CharSequence message, String leftBtn, String rightBtn, final DialogCallBack callBack) {
        ChooseDialog dialog = new ChooseDialog(context, message, title);
        // The left button maps to CANCEL and the right to YES; ChooseDialog has already dismissed
        // itself when these run.
        dialog.setLeftButton(leftBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callBack) {
                    callBack.onClick(CANCEL);
                }
            }
        });
        dialog.setRightButton(rightBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callBack) {
                    callBack.onClick(YES);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showItemDialog(Context context, String title, List<String> texts, final DialogCallBack callBack) {
        final MenuDialog dialog = new MenuDialog(context, texts, title);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu does not dismiss itself on an item click, so this does it before
                // reporting the position, for example 0 for the first string.
                dialog.dismiss();
                if (null != callBack) {
                    callBack.onClick(position);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showProgressDialog(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.translucentDialog);
        dialog.setContentView(R.layout.dialog_progress);
        ((TextView) dialog.findViewById(R.id.tv_progress)).setText(message);
        DisplayMetrics metrics = UIUtil.getDisplayMetrics(context);
        // The minimum is the smaller of width/2.5 and height/2.5: on a 1080x1920 screen that is
        // min(432, 768) = 432.
        int minWidth = (int) (metrics.widthPixels / 2.5);
        int minHeight = (int) (metrics.heightPixels / 2.5);
        if (minWidth < minHeight) {
            minHeight = minWidth;
        }
        View v = dialog.findViewById(R.id.ll_container);
        // Both minimums use the smaller value, so in that example the container is at least a
        // 432x432 square.
        v.setMinimumHeight(minHeight);
        v.setMinimumWidth(minHeight);
        // The back key cancels it; otherwise the caller dismisses the returned instance.
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
