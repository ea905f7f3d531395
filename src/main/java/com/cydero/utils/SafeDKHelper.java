/*
 * Fetches the SafeDK user ID, falling back to "unavailable" when SafeDK has no instance, and
 * writes it as the whole content of SafeStringMarshal.txt in the activity's cache directory,
 * replacing any earlier content.
 */
package com.cydero.utils;

import android.app.Activity;
import android.util.Log;

import com.safedk.android.SafeDK;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class SafeDKHelper {
    public static void getSafeDKUserID(Activity activity)
    {
        String userID = "unavailable";
        if(SafeDK.getInstance() != null)
            userID = SafeDK.getInstance().getUserId();

        safeStringMarshal(userID, activity);
    }

    private static void safeStringMarshal(String userID, Activity activity)
    {
        String SafeDK_FILENAME = "SafeStringMarshal.txt";
        try
        {
            File file = new File(activity.getCacheDir(),SafeDK_FILENAME );
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(userID);
            bw.close();
        }
        catch (Exception e)
        {
            // The failure is only logged, so the caller gets no signal and the file may be absent,
            // empty or hold an earlier ID.
            Log.w("NATIVE", "Failed to write SafeStringMarshal.txt");
        }
    }
}
