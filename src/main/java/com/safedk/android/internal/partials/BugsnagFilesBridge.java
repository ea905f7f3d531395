/*
 * Each static method wraps one java.io call made by the Bugsnag SDK and first asks
 * FilesBridge.isFilesEnabled about "com.bugsnag.android". When access is on, the real call runs
 * and its result is returned unchanged. The exception is the String-named FileOutputStream, which
 * is passed through CreativeInfoManager.a. When access is off, queries return a neutral value such
 * as false, 0 or an empty result, and constructors throw FileNotFoundException. Every method logs
 * its own descriptor before the check, so a call is logged whether or not it is allowed.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * The partial bridge class to the file related code used by the Bugsnag SDK
 */
public class BugsnagFilesBridge {

    /**
     * A blocked call returns false, the same value File.delete gives for a failed delete, so
     * callers cannot tell a refusal from a missing file.
     */
    public static boolean fileDelete(File targetInstance) {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileDelete(Ljava/io/File;)Z");
        boolean result = false;
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = targetInstance.delete();
        }
        return result;
    }
    public static boolean fileExists(File targetInstance) {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileExists(Ljava/io/File;)Z");

        boolean result = false;
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
          result = targetInstance.exists();
        }
        return result;
    }

    public static String fileGetName(File targetInstance) {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");

        // A blocked call yields a new empty String rather than null, so callers that chain String
        // calls on the name keep working.
        String result  = new String();
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = targetInstance.getName();
        }
        return result;
    }
    public static String fileGetPath(File targetInstance) {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        String result  = new String();
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = targetInstance.getPath();
        }
        return result;
    }

    public static long fileLength(File targetInstance) {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileLength(Ljava/io/File;)J");
        // Zero on a blocked call matches what File.length reports for a missing file.
        long result = 0;
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = targetInstance.length();
        }
        return result;
    }
    public static File[] fileListFiles(File targetInstance) {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");

        // The blocked value is an empty array. An allowed File.listFiles still returns null for a
        // path that is not a readable directory, so callers must handle both.
        File [] result = new File[0];
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = targetInstance.listFiles();
        }
        return result;
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        boolean result = false;
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = targetInstance.mkdirs();
        }
        return result;
    }

    public static FileReader fileReaderCtor(File file) throws FileNotFoundException {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileReaderCtor(Ljava/io/File;)Ljava/io/FileReader;");
        FileReader result;
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = new FileReader(file);
        } else {
            // This throws FileNotFoundException, the same type a missing file raises, so the SDK's
            // existing catch for an absent file also handles a refusal.
            throw new FileNotFoundException();
        }

        return result;
    }

    public static FileOutputStream fileOutputStreamCtor(String name) throws FileNotFoundException {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        FileOutputStream result;
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            //log file class
            FileOutputStream fos = new FileOutputStream(name);
            // The stream is already open, so the file has been created or truncated by now. The
            // caller gets the object CreativeInfoManager.a returns, not fos itself.
            result = CreativeInfoManager.a("com.bugsnag.android", name, fos);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("BugsnagFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/BugsnagFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        FileInputStream result;
        if (FilesBridge.isFilesEnabled("com.bugsnag.android")) {
            result = new FileInputStream(file);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }
}
