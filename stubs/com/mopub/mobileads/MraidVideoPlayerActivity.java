package com.mopub.mobileads;

import android.app.Activity;

/**
 * Part of the MoPub SDK stand-in: one of MoPub's full-screen ad screens.
 */
public class MraidVideoPlayerActivity extends Activity {
}
