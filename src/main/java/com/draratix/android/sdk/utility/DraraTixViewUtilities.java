package com.draratix.android.sdk.utility;

import android.content.Context;
import android.util.TypedValue;

/** View helpers of the ad network. */
public class DraraTixViewUtilities {

    /** Converts dp to pixels for the context's screen density; at density 2.0, 8 dp is 16 px. */
    public static int convertDpToPixel(int dp, Context context) {
        // Rounds to the nearest pixel: at density 1.5, 9 dp is 13.5 and becomes 14 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
