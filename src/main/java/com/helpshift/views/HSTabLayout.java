/*
 * Wraps the design-library tab strip so that FontApplier receives it only when DexBridge reports
 * the "com.helpshift" SDK as enabled. When the SDK is off during layout, the strip measures as
 * zero by zero. Each constructor first completes the superclass constructor, then runs init()
 * under a StartTimeStats measurement named after that constructor's signature. init() repeats the
 * enabled check before timing the font step.
 */
package com.helpshift.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class HSTabLayout extends TabLayout {
    public HSTabLayout(Context context) {
        super(context);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;)V");
        // The boolean from startMeasureIfSDKEnabled gates init(), and a true result also starts
        // the timer for this constructor's key. On false, the tabs are left as the superclass
        // constructor built them.
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;)V")) {
            init();
        }
        // This stop call is not inside the if, so it also runs on the path where no start was
        // made.
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;)V");
    }

    public HSTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public HSTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTabLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    private void init() {
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTabLayout;->init()V");
        // Repeating the check here keeps init() a no-op for the disabled case. The font step gets
        // its own timing key, separate from the constructor's.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.helpshift", "Lcom/helpshift/views/HSTabLayout;->init()V");
        applyFont();
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTabLayout;->init()V");
    }

    private void applyFont() {
        FontApplier.apply(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setMeasuredDimension has to be called before onMeasure returns, which is why the
        // disabled branch records 0 by 0 instead of simply returning. Because the flag is queried
        // on each pass, the strip collapses or lays out normally depending on the flag's value at
        // that moment.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
