package com.lcodecore.tkrefreshlayout.utils;

import android.content.Context;

/** Stand-in (library not served): dp to pixels on the context's display density. */
public class DensityUtil {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
