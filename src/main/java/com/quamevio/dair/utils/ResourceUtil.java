/*
 * Reads a dimension resource either as pixels or as the plain number in its declared unit.
 */
package com.quamevio.dair.utils;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtil {

    public static int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * 尺寸资源在其自身单位下的数值，例如18sp返回18
     */
    public static int getDimensionNumber(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);
        // complexToFloat applies no screen density, and the cast drops any fraction, so 1.5dp
        // gives 1.
        return (int) TypedValue.complexToFloat(value.data);
    }
}
