package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (Unity is not here). It holds the activity Unity runs in and records
 * each message the Java side sends to the game, in the order sent.
 */
public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /** One message the game would receive: the object, its method, and the argument. */
    public static final class Message {
        public final String objectName;
        public final String methodName;
        public final String argument;

        Message(String objectName, String methodName, String argument) {
            this.objectName = objectName;
            this.methodName = methodName;
            this.argument = argument;
        }

        @Override
        public String toString() {
            return objectName + "." + methodName + "(" + argument + ")";
        }
    }

    private static final List<Message> messages = new ArrayList<>();

    public static void UnitySendMessage(String objectName, String methodName, String argument) {
        Message message = new Message(objectName, methodName, argument);
        // Nothing reaches a game object here, unlike Unity, which calls the named method on it.
        synchronized (messages) {
            messages.add(message);
        }
        Log.i(TAG, message.toString());
    }

    /** The messages received so far, oldest first; the list is emptied. */
    public static List<Message> takeMessages() {
        synchronized (messages) {
            List<Message> taken = new ArrayList<>(messages);
            messages.clear();
            return taken;
        }
    }
}
