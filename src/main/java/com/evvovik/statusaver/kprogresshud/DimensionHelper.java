/*
 * Converts dp to pixels by multiplying by the display density and truncating; for example, 40 dp
 * at density 2.75 gives 110 px.
 */
package com.evvovik.statusaver.kprogresshud;

import android.content.Context;

class DimensionHelper {

    /**
     * Converts dp to pixels with the display density.
     */
    static int dpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
