/*
 * Wraps the design-library labelled text field so that it is handed to FontApplier only while
 * DexBridge says the "com.helpshift" SDK is enabled. The field reports a zero size whenever the
 * SDK is disabled at measure time. The three constructors share one shape: superclass constructor,
 * then init() inside a StartTimeStats measurement keyed by that constructor's signature. init()
 * checks the flag once more and times the font step under its own key.
 */
package com.helpshift.views;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class HSTextInputLayout extends TextInputLayout {
    public HSTextInputLayout(Context context) {
        super(context);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;)V");
        // The font step runs only if startMeasureIfSDKEnabled returns true, which also begins
        // timing under this constructor's key. A false result leaves the field as the superclass
        // constructor configured it.
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;)V")) {
            init();
        }
        // Runs whatever the branch above chose, so a stop can arrive for a key whose measurement
        // never started.
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;)V");
    }

    public HSTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public HSTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTextInputLayout;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    private void init() {
        Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/views/HSTextInputLayout;->init()V");
        // Without this second check, a call made while disabled would still reach FontApplier.
        // With the SDK enabled, applyFont() is timed separately from the constructor.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.helpshift", "Lcom/helpshift/views/HSTextInputLayout;->init()V");
        applyFont();
        StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/views/HSTextInputLayout;->init()V");
    }

    private void applyFont() {
        FontApplier.apply(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure contract requires a setMeasuredDimension call before returning, so the
        // disabled branch supplies 0 by 0. The enabled check is redone on every measure, so the
        // field can switch between taking no space and its normal superclass measurement between
        // layout passes.
        if (!DexBridge.isSDKEnabled("com.helpshift")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
