/*
 * Each static method stands in for one android.net or java.net call made by the Bugsnag SDK and
 * runs it only when NetworkBridge.isNetworkEnabled allows "com.bugsnag.android". When blocked,
 * connectivity queries report null or false, which reads as having no network. Opening a
 * connection, getting an output stream or reading a response code throws IOException instead. The
 * output-stream and response-code wrappers take a start time before the real call, then pass it
 * with the URL to NetworkBridge.monitorRequest, and also hand the URL to CreativeInfoManager.a.
 * Disconnect removes the connection's entry from NetworkBridge.b before closing it.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.g;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BugsnagNetworkBridge {

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        Logger.d("BugsnagNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BugsnagNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");

        // Null is also what getActiveNetworkInfo gives when there is no active network, so callers
        // treat a refusal as being offline.
        NetworkInfo result = null;
        if (NetworkBridge.isNetworkEnabled("com.bugsnag.android")) {
            result = targetInstance.getActiveNetworkInfo();
        }

        return result;
    }

    public static boolean networkInfoIsConnectedOrConnecting(NetworkInfo targetInstance) {
        Logger.d("BugsnagNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BugsnagNetworkBridge;->networkInfoIsConnectedOrConnecting(Landroid/net/NetworkInfo;)Z");

        boolean result = false;
        if (NetworkBridge.isNetworkEnabled("com.bugsnag.android")) {
            result = targetInstance.isConnectedOrConnecting();
        }

        return result;
    }

    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("BugsnagNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BugsnagNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        URLConnection result;
        if (NetworkBridge.isNetworkEnabled("com.bugsnag.android")) {
            result = targetInstance.openConnection();
        } else {
            throw new IOException("Network access denied.");
        }
        return result;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("BugsnagNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BugsnagNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        OutputStream result;
        if (NetworkBridge.isNetworkEnabled("com.bugsnag.android")) {
            // The time is read before getOutputStream, which may open the connection, so the span
            // passed to monitorRequest covers that work.
            long time = System.currentTimeMillis();
            ((Boolean) g.a(targetInstance, "connected")).booleanValue();
            OutputStream os = targetInstance.getOutputStream();
            String url = targetInstance.getURL().toString();
            // The stream returned to the caller is the one CreativeInfoManager.a gives back, not
            // os directly.
            result = CreativeInfoManager.a("com.bugsnag.android", url, os);
            NetworkBridge.monitorRequest("com.bugsnag.android", time, url);
        } else {
            throw new IOException("Network access denied.");
        }
        return result;
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("BugsnagNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BugsnagNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int result;
        if (NetworkBridge.isNetworkEnabled("com.bugsnag.android")) {
            // getResponseCode blocks until the server answers, so this start time brackets the
            // whole exchange. The int itself is returned unchanged.
            long time = System.currentTimeMillis();
            result = targetInstance.getResponseCode();
            String url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("com.bugsnag.android", time, url);
            CreativeInfoManager.a("com.bugsnag.android", url);
        } else {
            throw new IOException("Network access denied.");
        }
        return result;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection targetInstance) {
        Logger.d("BugsnagNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BugsnagNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        // When access is blocked nothing runs, not even disconnect.
        if (NetworkBridge.isNetworkEnabled("com.bugsnag.android")) {
            try {
                // The entry is removed before disconnect. Any Throwable from the removal or from
                // a() is swallowed, so the connection is still closed.
                f monitor = NetworkBridge.b.remove(targetInstance);
                if (monitor != null)
                {
                    monitor.a();
                }
            } catch (Throwable e) {
            }

            targetInstance.disconnect();
        }
    }
}
