/*
 * Checks that SafeDKHelper.getSafeDKUserID writes SafeStringMarshal.txt in the current activity's
 * cache directory. Before SafeDK.start() it writes the word unavailable; afterwards it writes the
 * started instance's user id, replacing the earlier content rather than adding to it.
 */
package com.cydero.utils;

import static org.junit.Assert.assertEquals;

import com.safedk.android.SafeDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SafeDKHelperTest {
    /**
     * Reads the whole file as UTF-8, and fails with an IOException if the helper has not written
     * it.
     */
    private String written() throws Exception {
        File file = new File(UnityPlayer.currentActivity.getCacheDir(), "SafeStringMarshal.txt");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void writesTheUserIdOrUnavailableToTheCacheFile() throws Exception {
        // Sets up the activity first, because both the helper call and written() go through
        // UnityPlayer.currentActivity.
        Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();

        SafeDKHelper.getSafeDKUserID(UnityPlayer.currentActivity); // SafeDK not started yet
        assertEquals("unavailable", written());

        String userId = SafeDK.start().getUserId();
        SafeDKHelper.getSafeDKUserID(UnityPlayer.currentActivity);
        assertEquals(userId, written()); // overwritten, not appended
    }
}
