package com.draratix.android.sdk.graphics;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/** The player's close button: the word Close, white, on a dark backdrop when asked for one. */
public class DraraTixCloseButton extends TextView {

    /**
     * Without a background the TextView keeps its default one; the white text then needs a dark
     * surface behind it.
     */
    public DraraTixCloseButton(Context context, boolean withBackground) {
        super(context);
        setText("Close");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // 8 dp on every side widens the tap area around the word.
        int padding = DraraTixViewUtilities.convertDpToPixel(8, context);
        setPadding(padding, padding, padding, padding);
        if (withBackground) {
            setBackgroundColor(Color.DKGRAY);
        }
    }
}
