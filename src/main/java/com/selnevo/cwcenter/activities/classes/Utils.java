/*
 * Converts dp to whole pixels, rounding to the nearest pixel: 3 dp at density 2.625 becomes 8.
 */
package com.selnevo.cwcenter.activities.classes;

import android.content.Context;

public class Utils {
    public static int getPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
