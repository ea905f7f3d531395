package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Part of the Tapjoy SDK stand-in: a named placement (e.g. the offer wall). A request needs a
 * connected Tapjoy and is answered on the main thread; it has content only when Tapjoy's side has
 * content for the placement's name, which a caller sets with setServerContent (none by default).
 * Showing plays the content through: shown, then dismissed when the user closes it.
 */
public class TJPlacement {
    private static final Set<String> serverContent = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    /** What Tapjoy's side offers: whether the placement of this name has content. */
    public static synchronized void setServerContent(String placementName, boolean hasContent) {
        if (hasContent) serverContent.add(placementName);
        else serverContent.remove(placementName);
    }

    private static synchronized boolean hasServerContent(String placementName) {
        return serverContent.contains(placementName);
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(0, "Tapjoy is not connected"));
                    return;
                }
                contentAvailable = hasServerContent(name);
                listener.onRequestSuccess(TJPlacement.this);
                if (contentAvailable) {
                    contentReady = true;
                    listener.onContentReady(TJPlacement.this);
                }
            }
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Nothing is displayed in this stub, so show and dismiss come back to back, unlike Tapjoy,
     * which opens its content until the user closes it.
     */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        listener.onContentShow(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
