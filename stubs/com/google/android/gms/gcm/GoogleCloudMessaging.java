package com.google.android.gms.gcm;

/** Stand-in for GCM's client (GCM is not served): only the token scope the callers pass. */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
