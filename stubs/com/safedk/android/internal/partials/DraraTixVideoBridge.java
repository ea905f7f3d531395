package com.safedk.android.internal.partials;

import android.widget.VideoView;

import com.safedk.android.internal.DexBridge;

/** Stand-in for SafeDK's video bridge (SafeDK is not here): plays the view when the SDK is on. */
public class DraraTixVideoBridge {
    public static void VideoViewPlay(VideoView videoView) {
        if (DexBridge.isSDKEnabled("com.draratix")) {
            videoView.start();
        }
    }
}
