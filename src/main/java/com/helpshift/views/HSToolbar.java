/*
 * Wraps the support-library toolbar so that its font comes from FontApplier only when DexBridge
 * reports the "com.helpshift" SDK as enabled. While the SDK is off during layout, the toolbar
 * measures as zero by zero. Each constructor calls the superclass constructor, then init() inside
 * a StartTimeStats measurement named after its signature. init() rechecks the flag and times the
 * font step on its own.
 */
package com.helpshift.views;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class HSToolbar extends Toolbar {
    public HSToolbar(Context context) {
        super(context);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;)V");
        // One call both tests the flag and starts this constructor's timer. Only a true result
        // reaches init(), so a disabled SDK leaves the toolbar as the superclass constructor made
        // it.
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;)V")) {
            init();
        }
        // Placed after the if, so this stop is issued even on the path where nothing was started.
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;)V");
    }

    public HSToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public HSToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSToolbar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    private void init() {
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSToolbar;->init()V");
        // The guard keeps init() from touching the font while disabled. When enabled, applyFont()
        // is timed under a key distinct from the constructor's.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.helpshift", "Lcom/helpshift/views/HSToolbar;->init()V");
        applyFont();
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSToolbar;->init()V");
    }

    private void applyFont() {
        FontApplier.apply(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onMeasure must end with a recorded size, so the disabled branch records 0 by 0. Since
        // the flag is read on each pass, the toolbar occupies no space while it is off and gets
        // its normal superclass size when it is on.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
