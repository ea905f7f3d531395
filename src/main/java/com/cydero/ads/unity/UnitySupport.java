package com.cydero.ads.unity;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * This is a helper class for using with Unity Game Development Engine
 * It treats a lot of the low level code required to support Unity
 */
public class UnitySupport {

    /**
     * Helper that reaches UnityPlayer only through reflection, so this class loads and runs
     * without the Unity classes being present.
     */
    private static final String TAG = UnitySupport.class.getCanonicalName();
    private static Method unitySendMessageMethod;
    private static boolean isUnity = false;

    static {
        try {
            // Class.forName never returns null. If the class is missing, it throws and isUnity
            // keeps its false default.
            isUnity = Class.forName("com.unity3d.player.UnityPlayer") != null;
        } catch (Exception e) {
            //ignore as the Class is not found -> it is not Unity
        }
    }

    /**
     * Calls UnitySendMessage method with the provided arguments
     * The method is called from the Java runtime and is identical to sending a
     * message from the Unity Scripting API
     *
     * @param objectName The object to send the message to
     * @param methodName The method to invoke on the object
     * @param message The parameter to pass along to the called method
     */
    public static void invokeSendMessage(String objectName, String methodName, String message) {
        try {
            // The Method is looked up once and cached. The cache is not synchronized, so
            // concurrent first calls may each look it up, which only repeats the same work.
            if (unitySendMessageMethod == null) {
                Class<?> unityPlayer;
                unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");

                unitySendMessageMethod = unityPlayer.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            }

            // A static method, so the receiver is null. All failures are logged and swallowed, so
            // callers never see an exception, and the message is lost when Unity is absent.
            unitySendMessageMethod.invoke(null, objectName, methodName, message);

        } catch (ClassNotFoundException ignored) {
            Log.e(TAG, "Failed to find UnityPlayer class - can't support Unity in this environment");
        } catch (Exception e) {
            Log.e(TAG, "Failed to send message to UnityPlayer", e);
        }
    }

    /**
     * Checks if Unity is detected
     *
     * @return <code>true</code> only if the <code>com.unity3d.player.UnityPlayer</code> class exists, otherwise <code>false</code>
     */
    public static boolean isUnity() {
        return isUnity;
    }

}
