package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's Instance ID (not served): one token per sender and scope, made on the
 * first request and kept on the device (shared preferences) until deleted.
 */
public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final Object LOCK = new Object();
    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getToken(authorizedEntity, scope, null);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = key(authorizedEntity, scope);
        synchronized (LOCK) {
            String token = tokens.getString(key, null);
            if (token == null) {
                // The token is made here on the device from a random UUID, with no server call,
                // unlike Google's Instance ID, whose getToken blocks while it fetches the token
                // from Google's servers.
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        String key = key(authorizedEntity, scope);
        synchronized (LOCK) {
            tokens.edit().remove(key).commit();
        }
    }

    private static String key(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        return authorizedEntity + "|" + scope;
    }
}
