/*
 * Implemented by the code that opens a dialog; a single int carries either a button code or a list
 * position.
 */
package com.quamevio.dair.dialog;

/**
 * 对话框回调：IDialog.CANCEL、IDialog.YES 或列表位置
 */
public interface DialogCallBack {
    void onClick(int position);
}
