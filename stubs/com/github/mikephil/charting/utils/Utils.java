// Stand-in for MPAndroidChart 3.0's Utils (com.github.mikephil.charting.utils), which is not served: only the dp conversion the other stand-ins use.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * Unit helper shared by the chart stand-ins.
 */
public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init(context); the library's version returns dp unchanged until init has
        // been called.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
