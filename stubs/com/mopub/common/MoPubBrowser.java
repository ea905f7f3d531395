package com.mopub.common;

import android.app.Activity;

/**
 * Part of the MoPub SDK stand-in: the in-ad browser screen.
 */
public class MoPubBrowser extends Activity {
}
