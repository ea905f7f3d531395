/*
 * Defines a FileProvider subclass whose public no-argument constructor wraps the superclass
 * construction in SafeDK logging and start-time measurement.
 */
package com.draratix.android.sdk.utility;

import android.support.v4.content.FileProvider;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DraraTixFileProvider extends FileProvider {
    // The parameter only marks the measured constructor apart from the public one.
    private DraraTixFileProvider(StartTimeStats startTimeStats) {
        super();
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.draratix|Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
    }

    public DraraTixFileProvider() {
        // The helper logs before delegation runs. The private constructor then logs again and
        // starts the measure when the SDK is enabled, and the next line stops it.
        this(logConstructionAndGetStats());
        StartTimeStats.getInstance().stopMeasure("Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
    }

    /**
     * A static call inside the this(...) argument is the only way to run code before delegation,
     * because this(...) must be the first statement.
     */
    private static StartTimeStats logConstructionAndGetStats() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
        return StartTimeStats.getInstance();
    }
}
