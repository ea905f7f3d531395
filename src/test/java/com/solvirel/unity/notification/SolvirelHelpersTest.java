/*
 * Checks the disk figures SolvirelDiskUtils takes from StatFs of the data partition, on current
 * API levels and on levels before 18. Also checks that ResourceManager.loadFile logs each key and
 * first value of a CSV file while tolerating blank rows, rows without a comma and a missing file.
 */
package com.solvirel.unity.notification;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.os.Environment;

import com.solvirel.unity.NativeConstants;
import com.solvirel.unity.SolvirelDebug;
import com.solvirel.unity.SolvirelDiskUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolvirelHelpersTest {
    @Test
    public void diskSpaceFiguresAreTheDataPartitionsStatFs() {
        SolvirelDiskUtils disk = new SolvirelDiskUtils();
        // registerStats takes total, free and available block counts. Free space comes from the
        // available count (250), used space is total minus the free count (1000 - 300 = 700), and
        // the external directory's different numbers must not show up anywhere.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
        assertEquals(250f * ShadowStatFs.BLOCK_SIZE, disk.freeDiskSpaceInBytes(), 0f);
        assertEquals(1000f * ShadowStatFs.BLOCK_SIZE, disk.totalDiskSpaceInBytes(), 0f);
        assertEquals(700f * ShadowStatFs.BLOCK_SIZE, disk.usedDiskSpaceInBytes(), 0f);

        // Only with free and available equal does total equal free plus used; with the first
        // numbers, 250 + 700 falls short of 1000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        assertEquals(disk.totalDiskSpaceInBytes(), disk.freeDiskSpaceInBytes() + disk.usedDiskSpaceInBytes(), 0f);
    }

    /**
     * Before API 18 StatFs has only the int getters; a million blocks times the shadow block size
     * passes the int range, so the byte figures must be computed without int overflow.
     */
    @Test
    public void diskSpaceFiguresPastTheIntRangeBeforeApi18() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced for the branch under test and put back in finally, so later tests see
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR1);
        try {
            SolvirelDiskUtils disk = new SolvirelDiskUtils();
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 700_000, 600_000);
            assertEquals(600_000f * ShadowStatFs.BLOCK_SIZE, disk.freeDiskSpaceInBytes(), 0f);
            assertEquals(1_000_000f * ShadowStatFs.BLOCK_SIZE, disk.totalDiskSpaceInBytes(), 0f);
            assertEquals(300_000f * ShadowStatFs.BLOCK_SIZE, disk.usedDiskSpaceInBytes(), 0f);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void loadFileReadsEachCsvRowSkipsRowsWithoutACommaAndSurvivesAMissingFile() throws Exception {
        Field debug = SolvirelDebug.class.getDeclaredField("ENABLE_DEBUG");
        debug.setAccessible(true);
        debug.set(null, true); // the rows are only visible in the debug log
        try {
            File csv = File.createTempFile("lang", ".csv");
            // Rows: title,Hello is kept; the blank line and footer have no comma and are skipped;
            // body,Come back,now keeps only its first two fields. Loading the same path with
            // .missing appended must not throw.
            Files.write(csv.toPath(), "title,Hello\n\nfooter\nbody,Come back,now\n".getBytes("UTF-8"));
            new ResourceManager().loadFile(csv.getPath());
            new ResourceManager().loadFile(csv.getPath() + ".missing");

            List<String> rows = new ArrayList<>();
            // Only the localization lines are kept, since the log may hold other entries under the
            // same tag.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeConstants.TAG)) {
                if (item.msg.startsWith("GCM Localization")) rows.add(item.msg);
            }
            assertEquals("[GCM Localization [key= title , en=Hello], GCM Localization [key= body , en=Come back]]",
                    rows.toString());
        } finally {
            debug.set(null, false);
        }
    }
}
