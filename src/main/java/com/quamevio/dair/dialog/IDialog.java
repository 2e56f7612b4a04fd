/*
 * Declares the dialog factory operations and hands out one shared instance, created as DialogImpl
 * on the first getInstance call.
 */
package com.quamevio.dair.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

public abstract class IDialog {
    /**
     * Both codes are negative, so they never collide with menu item positions, which start at 0
     * and reach the same callback method.
     */
    public static final int CANCEL = -2;
    public static final int YES = -1;
    private static IDialog dialog;

    public static IDialog getInstance() {
        if (dialog == null) {
            dialog = new DialogImpl();
        }
        return dialog;
    }

    /**
     * 显示消息对话框
     */
    public abstract Dialog showMessageDialog(Context context, String title, CharSequence content, DialogCallBack ok);

    /**
     * 显示选择对话框
     */
    public abstract Dialog showChooseDialog(Context context, String title, String message, DialogCallBack ok);

    public abstract Dialog showChooseDialog(Context context, String title, CharSequence message, String leftBtn, String rightBtn, DialogCallBack ok);

    /**
     * The callback receives the index of the tapped item in texts.
     */
    public abstract Dialog showItemDialog(Context context, String title, List<String> texts, DialogCallBack callBack);

    public abstract Dialog showProgressDialog(Context context, String message);
}
