/*
 * Builds JSON HTTP requests and sends them through one OkHttp client held in a static field, which
 * the static initializer creates with 30-second connect, write and read timeouts. Static factories
 * fix the URL, method and body, and each instance captures a user agent when it is constructed.
 * Every send rebuilds a Request through getBuilder, which adds the method to the common headers
 * from getBaseRequestBuilder. Requests run synchronously on a background thread (optionally with
 * one extra header, or without following redirects), or are queued asynchronously, optionally
 * under a tag that cancel later matches.
 */
package com.draratix.android.sdk.utility;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AndroidRuntimeException;
import android.webkit.WebSettings;

import com.draratix.android.sdk.core.DependencyHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.hyprmx.Call;
import okhttp3.hyprmx.Callback;
import okhttp3.hyprmx.MediaType;
import okhttp3.hyprmx.OkHttpClient;
import okhttp3.hyprmx.Request;
import okhttp3.hyprmx.RequestBody;
import okhttp3.hyprmx.Response;

import org.json.JSONObject;

public class HttpRequest {
    private static final String POST_METHOD = "POST";
    private static final String GET_METHOD = "GET";
    private static final String PUT_METHOD = "PUT";
    public static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient okHttpClient;

    private final String _url;
    private final String _method;
    private final String userAgent;
    /**
     * Null for GET instances; only the POST and PUT branches of getBuilder read it.
     */
    private final RequestBody requestBody;

    static {
        // Creates the client eagerly through the same lazy getter, so the first request needs no
        // setup.
        okHttpClient = getOkHttpClient();
    }

    @NonNull
    public static HttpRequest createPost(String url, JSONObject packet) {
        // The JSONObject is serialised once, here, so later changes to packet do not affect the
        // body.
        return new HttpRequest(url, RequestBody.create(MEDIA_TYPE_JSON, packet.toString()), POST_METHOD);
    }

    @NonNull
    public static HttpRequest createPost(String url, String body) {
        return new HttpRequest(url, RequestBody.create(MEDIA_TYPE_JSON, body), POST_METHOD);
    }

    @NonNull
    public static HttpRequest createPut(String url, JSONObject packet) {
        return new HttpRequest(url, RequestBody.create(MEDIA_TYPE_JSON, packet.toString()), PUT_METHOD);
    }

    @NonNull
    public static HttpRequest createGet(String url) {
        // getBuilder calls builder.get() for GET, so the null body is never passed to OkHttp.
        return new HttpRequest(url, null, GET_METHOD);
    }

    private HttpRequest(String url, RequestBody requestBody, String method) {
        this._url = url;
        this.requestBody = requestBody;
        this._method = method;
        // The user agent is resolved once per instance and reused for every send made by that
        // instance.
        this.userAgent = getWebViewDefaultUserAgent();
    }

    @NonNull
    public Response execute() throws IOException, IllegalArgumentException {
        Utils.assertRunningOnBackgroundThread();
        return executeWithHeader(null, null);
    }

    @NonNull
    public Response executeWithHeader(String headerName, String headerValue) throws IOException, IllegalArgumentException {
        Utils.assertRunningOnBackgroundThread();
        final Request.Builder builder = getBuilder();

        // If either the name or the value is null, the extra header is skipped without an error;
        // execute() relies on this to send only the base headers.
        if (headerName != null && headerValue != null) {
            builder.addHeader(headerName, headerValue);
        }
        final Request request = builder.build();

        // Blocks until the response arrives; the caller owns the returned Response and must close
        // it.
        return getOkHttpClient().newCall(request).execute();
    }


    @NonNull
    public Response executeWithoutRedirect() throws IOException, IllegalArgumentException {
        Utils.assertRunningOnBackgroundThread();
        final Request.Builder builder = getBuilder();
        // newBuilder() derives a client with the shared client's settings but with redirects
        // disabled, so a 3xx response is returned as it is instead of being followed.
        return getOkHttpClient().newBuilder().followRedirects(false).build().newCall(
                builder.build()
        ).execute();
    }

    public void enqueue(final String callId, Callback callback) throws IllegalArgumentException {
        // This tag is the value that cancel(callId) compares against.
        final Request.Builder builder = getBuilder().tag(callId);
        getOkHttpClient().newCall(builder.build()).enqueue(callback);
    }

    public void enqueue(Callback callback) throws IllegalArgumentException {
        final Request.Builder builder = getBuilder();
        getOkHttpClient().newCall(builder.build()).enqueue(callback);
    }

    public void enqueue() throws IllegalArgumentException {
        // Fire-and-forget: failures are ignored, and any response body is closed so its connection
        // is released.
        enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    //Cancels call but only works if call was created with an ID
    public void cancel(final String callId) {
        OkHttpClient client = getOkHttpClient();
        for (Call call : client.dispatcher().runningCalls()) {
            // tag() here returns the tag set via Request.Builder.tag(callId), so only calls
            // enqueued with an ID can match. Calls still waiting in the dispatcher queue are
            // scanned below.
            if (call.request().tag().equals(callId)) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(callId)) {
                call.cancel();
            }
        }

    }

    private Request.Builder getBuilder() throws IllegalArgumentException {
        final Request.Builder builder = getBaseRequestBuilder();

        // The constructor is private and only the factories call it, so _method is always one of
        // these three constants and exactly one branch runs.
        if (GET_METHOD.equals(_method)) {
            builder.get();
        } else if (POST_METHOD.equals(_method)) {
            builder.post(requestBody);
        } else if (PUT_METHOD.equals(_method)) {
            builder.put(requestBody);
        }

        return builder;
    }

    @NonNull
    protected Request.Builder getBaseRequestBuilder() throws IllegalArgumentException {
        Request.Builder builder = new Request.Builder();
        // header() replaces any earlier User-Agent, while addHeader appends, so a same-named
        // header added later by executeWithHeader is sent as a second value. The content-type
        // header is sent even on GET requests.
        builder
                .url(_url)
                .header("User-Agent", userAgent)
                .addHeader(
                        "content-type",
                        MediaType.parse("application/json; charset=utf-8").toString())
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Language", "en-us");

        return builder;
    }

    @NonNull
    public static OkHttpClient getOkHttpClient() {
        // A new default client is built only when the field is null, for example after
        // setOkHttpClient(null).
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    @SuppressLint("NewApi")
    @NonNull
    private static String getWebViewDefaultUserAgent() {
        // check to see if we're running robolectric
        try {
            // The lookup succeeds only when Robolectric is on the classpath, so tests get a fixed
            // agent and never touch WebSettings.
            Class.forName("org.robolectric.Robolectric");
            return "RobolectricUserAgent";
        } catch (ClassNotFoundException ignored) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Newlines are replaced because a header value cannot contain line breaks; for
                    // example "A\nB" becomes "A B".
                    return WebSettings.getDefaultUserAgent(DependencyHolder.INSTANCE.getAppContext())
                            .replace("\n", " ");
                } catch (AndroidRuntimeException e) {
                    // WebView may have been updated while app was in session.
                    DraraTixLog.e("WebView may have been updated while app was in session.");
                    return "";
                }
            }
            // Below Lollipop there is no WebView user agent; an empty one is returned, as above.
            return "";
        }
    }

    @Deprecated
    static void setOkHttpClient(OkHttpClient newOkHttpClient) {
        // Every send calls getOkHttpClient(), so this replacement applies to existing instances as
        // well as new ones.
        okHttpClient = newOkHttpClient;
    }
}
