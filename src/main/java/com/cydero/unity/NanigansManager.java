/*
 * Static wrappers around the NanigansEventManager singleton, forwarding lifecycle calls, the user
 * id, the debug flag and tracked events to it. Most methods pass their arguments straight through,
 * while trackNanigansEvent first picks an event type and builds a parameter array.
 */
package com.cydero.unity;

import android.content.Context;

import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.util.ArrayList;
import java.util.UUID;

public class NanigansManager {
    /**
     * Notify the Nanigans SDK when an application is launching any Activity in the application.
     *
     * @param applicationContext application level Context
     */
    public static void activityCreate(Context applicationContext, String customerId, int appId) {
        NanigansEventManager.getInstance().onActivityCreate(applicationContext, customerId, appId);
    }

    /**
     * Notify the Nanigans SDK when your application is destroyed.
     */
    public static void destroy() {
        NanigansEventManager.getInstance().onDestroy();
    }

    public static void setUserId(String userId) {
        NanigansEventManager.getInstance().setUserId(userId);
    }

    /**
     * The user id is sent as a single "user_id" event parameter rather than through setUserId.
     */
    public static void trackAppLaunch(String userId) {
        NanigansEventManager.getInstance().trackAppLaunch(
                new NanigansEventParameter("user_id", userId)
        );
    }

    /**
     * The type match is exact and case-sensitive: "purchase" gives PURCHASE, while "Purchase" or
     * any other string gives USER. A null type throws NullPointerException at the equals call.
     */
    public static void trackNanigansEvent(String type, String event, String value, String userId) {
        NanigansEventManager.TYPE eventType = NanigansEventManager.TYPE.USER;
        if (type.equals("purchase")) {
            eventType = NanigansEventManager.TYPE.PURCHASE;
        }

        // Every call adds a fresh random UUID under "unique", so two calls with identical
        // arguments still produce different parameter sets.
        ArrayList<NanigansEventParameter> parms = new ArrayList<>();
        parms.add(
                new NanigansEventParameter("unique", UUID.randomUUID().toString())
        );

        if (userId != null) {
            parms.add(
                    new NanigansEventParameter("user_id", userId)
            );
        }

        // A null or empty value is left out. For example, value "" with userId "u1" sends only
        // "unique" and "user_id".
        if (value != null && value.length() != 0) {
            parms.add(
                    new NanigansEventParameter("value", value)
            );
        }

        NanigansEventManager.getInstance().trackNanigansEvent(
                eventType,
                event,
                parms.toArray(new NanigansEventParameter[parms.size()])
        );
    }

    public static void setDebug(boolean isEnabled) {
        NanigansEventManager.getInstance().setDebug(isEnabled);
    }
}
