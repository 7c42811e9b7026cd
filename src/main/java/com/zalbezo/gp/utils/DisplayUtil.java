/*
 * Converts dp values to whole pixels using the screen density of the given Context.
 */
package com.zalbezo.gp.utils;

import android.content.Context;

/**
 * 该类负责dp和px的之间相互转换
 */

public class DisplayUtil {

    public static float defaultScale = 0.95f;

    /**
     * 根据手机的分辨率从 dp 的单位 转成 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = getDensity(context);
        // Adding 0.5 before truncation rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
