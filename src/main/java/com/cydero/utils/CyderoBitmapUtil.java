/*
 * Fetches an image over HTTP on the calling thread and decodes it into a Bitmap. Every failure,
 * whether a connection error, a non-200 status or an undecodable body, ends in null rather than an
 * exception. On Android's main thread the network call throws NetworkOnMainThreadException, which
 * the broad catch also turns into null.
 */
package com.cydero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the images that notifications show.
 */
public class CyderoBitmapUtil {
    private static final String TAG = "CyderoBitmapUtil";
    /**
     * Set separately as the connect timeout and the read timeout, so one download can take longer
     * than 15 s in total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * The bitmap at that URL, or null when it cannot be downloaded or decoded.
     */
    public static Bitmap getLargeIconFromUrl(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Only 200 counts; any other status, 204 included, returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Image download failed with HTTP " + connection.getResponseCode() + ": " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for bytes that are not a decodable image, so that case
                // also yields null but without a log line.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Image download failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns, so the connection is released
                // whichever way the method ends.
                connection.disconnect();
            }
        }
    }
}
