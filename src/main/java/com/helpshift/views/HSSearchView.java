/*
 * Applies a font from FontApplier to the support-library search widget, but only while DexBridge
 * reports the "com.helpshift" SDK as enabled. When that check fails during layout, the widget
 * shrinks to zero size. Each of the three constructors runs the superclass constructor, then calls
 * init() inside a StartTimeStats measurement keyed by its own signature string. init() checks the
 * flag again and times the font step under a separate key.
 */
package com.helpshift.views;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class HSSearchView extends SearchView {
    public HSSearchView(Context context) {
        super(context);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;)V");
        // startMeasureIfSDKEnabled both decides whether init() runs and opens the timing for this
        // constructor. When it returns false, the font step is skipped and the view keeps what the
        // superclass constructor set up.
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;)V")) {
            init();
        }
        // stopMeasure sits outside the if, so it runs on both branches, even when no measurement
        // was started for this key.
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;)V");
    }

    public HSSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public HSSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSSearchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    private void init() {
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSSearchView;->init()V");
        // The flag is checked again here, so init() does nothing if reached while the SDK is
        // disabled. applyFont() is then bracketed by its own start/stop pair.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.helpshift", "Lcom/helpshift/views/HSSearchView;->init()V");
        applyFont();
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSSearchView;->init()V");
    }

    private void applyFont() {
        FontApplier.apply(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onMeasure must record a size through setMeasuredDimension before returning, so the
        // disabled path sets 0 by 0 rather than returning bare. The flag is read on every measure
        // pass, so the widget takes no space while it is off and measures normally once it is on.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
