/*
 * Converts dp and sp values to whole pixels using the given context's display metrics.
 */
package com.quamevio.dair.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 is 15.5 → 15, and
        // 3dp gives 4.5 + 0.5 → 5.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
