/*
 * Writes a small file under the cache directory's draratix folder and turns it into a content URI
 * with FileProvider.getUriForFile for the provider's authority. It then reads the file back
 * through the ContentResolver to show the provider serves the same bytes.
 */
package com.draratix.android.sdk.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DraraTixFileProviderTest {

    @Test
    public void sharesAFileUnderTheSharedPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder name reappears as the URI path segment asserted below; a file outside any
        // path the provider shares makes getUriForFile throw IllegalArgumentException.
        File dir = new File(context.getCacheDir(), "draratix");
        dir.mkdirs();
        File file = new File(dir, "ad.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("creative".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileProvider.getUriForFile(context, "com.aqupepgames.projectpepe.draratix.fileprovider", file);
        assertEquals("content://com.aqupepgames.projectpepe.draratix.fileprovider/draratix/ad.txt", uri.toString());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[64];
            // read returns -1 at end of stream, which ends the loop; the 8 bytes of creative
            // arrive well within one 64-byte chunk.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        assertEquals("creative", bytes.toString("UTF-8"));
    }
}
