package com.safedk.android;

import java.util.UUID;

/**
 * Stand-in for SafeDK (SafeDK is not here): no instance until the host starts it; the instance
 * gives this device's user id.
 */
public class SafeDK {
    private static SafeDK instance;

    private final String userId;

    private SafeDK(String userId) {
        this.userId = userId;
    }

    /** What the host does when SafeDK starts. */
    public static synchronized SafeDK start() {
        if (instance == null) {
            instance = new SafeDK(UUID.randomUUID().toString());
        }
        return instance;
    }

    public static synchronized SafeDK getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }
}
