package com.quamevio.dair.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevio.dair.R;

/**
 * 类名称：ToastUtil
 *
 */
public class ToastUtil {
  /**
   * toast对象的实例
   */
  private static Toast sToast;

  /**
   * 显示Toast
   *
   * @param context  环境
   * @param text     需要显示的文字
   * @param duration 显示时长
   */
  private static void showToast(Context context, String text, int duration) {
    // One shared Toast is reused, so new text replaces the showing message instead of queueing. It
    // is built from the application context, so no Activity is held.
    if (null == sToast) {
        sToast = new Toast(context.getApplicationContext());

        TextView toastView = (TextView) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast, null);

        int width = UIUtil.getDisplayMetrics(context.getApplicationContext()).widthPixels;
        // Capped at 90% of the screen width, e.g. 1080 px gives 972 px.
        toastView.setMaxWidth((int)(width * 0.9));

        sToast.setView(toastView);
    }

    // The cast below requires the root view of R.layout.toast to be a TextView.
    sToast.setDuration(duration);
    ((TextView) sToast.getView()).setText(text);
    sToast.show();
  }

  /**
   * 显示一个长时间的Toast
   *
   * @param context 环境
   * @param text    需要显示的文字
   * @see #showToast(Context, String, int)
   */
  public static void showToastLong(Context context, String text) {
    showToast(context, text, Toast.LENGTH_LONG);
  }

  /**
   * 显示一个短时间的Toast
   *
   * @param context 环境
   * @param text    需要显示的文字
   * @see #showToast(Context, String, int)
   */
  public static void showToastShort(Context context, String text) {
    showToast(context, text, Toast.LENGTH_SHORT);
  }

  /**
   * 显示一个长时间的Toast
   *
   * @param context 环境
   * @param resId   Toast显示的文字的资源id
   * @see #showToast(Context, String, int)
   */
  public static void showToastLong(Context context, int resId) {
    showToast(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
  }

  /**
   * 显示一个短时间的Toast
   *
   * @param context 环境
   * @param resId   Toast显示的文字的资源id
   * @see #showToast(Context, String, int)
   */
  public static void showToastShort(Context context, int resId) {
    showToast(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
  }

}
