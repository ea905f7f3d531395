package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/** The player's controller bar: it shows the time left, as minutes and seconds. */
public class DraraTixVideoController extends TextView {

    public DraraTixVideoController(Context context, boolean withBackground) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        if (withBackground) {
            setBackgroundColor(Color.DKGRAY);
        }
    }

    /** Shows the time left, given in milliseconds (rounded up to whole seconds). */
    public void updateDurationWidget(int millisLeft) {
        // Negative time shows 0:00. Adding 999 rounds up: 1 ms gives 1 s, 1000 gives 1 s, 1001
        // gives 2 s. 61500 ms gives 62 s, shown as "1:02".
        int seconds = (Math.max(millisLeft, 0) + 999) / 1000;
        // Minutes do not wrap into hours: 3600 s shows "60:00".
        setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    /** A bar along the bottom of the parent, 48 dp high at the activity's current density. */
    public static RelativeLayout.LayoutParams getVideoControllerLayout(Activity activity) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DraraTixViewUtilities.convertDpToPixel(48, activity));
        // Width already fills the parent, so no horizontal rule is needed.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }
}
