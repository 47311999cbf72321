/*
 * Multiplies dp by the system display's density and rounds to whole pixels, so 10 dp at density
 * 2.625 gives 26.
 */
package com.gallaza.idenfysdk.core.utils.ui;

import android.content.res.Resources;

public class DpToPixelConverter {

    /**
     * Converts with the density of the device's display.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
