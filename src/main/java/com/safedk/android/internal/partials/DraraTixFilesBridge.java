/*
 * Each static method wraps one file operation made by the DraraTix SDK, through java.io,
 * android.content.Context or java.nio.file.Files, and runs it only when FilesBridge.isFilesEnabled
 * allows "com.draratix". When blocked, calls such as exists, delete, renameTo and mkdirs return a
 * neutral value. Calls that create a file, open a stream or write to one throw IOException or
 * FileNotFoundException instead. Two stream constructors also call CreativeInfoManager.a. The
 * File-based output stream is replaced by what that call returns, and the String-based input
 * stream is reported after opening but returned as is. Every method logs its descriptor first, so
 * blocked calls are logged too.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;

/**
 * The partial bridge class to the file related code used by the DraraTix SDK
 */
public class DraraTixFilesBridge {

    /**
     * Unlike the query methods, which return false, creating a file fails loudly with an
     * IOException when file access for "com.draratix" is off.
     */
    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            return targetInstance.createNewFile();
        } else {
            throw new IOException();
        }
    }

    public static File fileCreateTempFile(String prefix, String suffix, File directory) throws IOException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileCreateTempFile(Ljava/lang/String;Ljava/lang/String;Ljava/io/File;)Ljava/io/File;");
        // The initial null is never returned. A blocked call throws, and an allowed one either
        // returns the created file or throws from createTempFile.
        File result = null;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // A null directory makes createTempFile use the system temporary directory.
            result = File.createTempFile(prefix, suffix, directory);
        } else {
            throw new IOException();
        }

        return result;
    }

    public static boolean fileDelete(File targetInstance) {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileDelete(Ljava/io/File;)Z");

        // A blocked call gives false, the same value as a failed delete, so callers see no
        // difference between refusal and failure.
        boolean result = false;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            result = targetInstance.delete();
        }
        return result;
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileExists(Ljava/io/File;)Z");

        boolean result = false;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            result = targetInstance.exists();
        }
        return result;
    }

    public static String fileGetPath(File targetInstance) {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        // A blocked call gets a new empty String, never null.
        String result = new String();
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            result = targetInstance.getPath();
        }
        return result;
    }

    public static long fileLength(File targetInstance) {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileLength(Ljava/io/File;)J");
        // Zero on a blocked call is also what File.length reports for a missing file.
        long result = 0;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            result = targetInstance.length();
        }
        return result;
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");

        File [] result = new File[0];
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // An allowed call can still return null when the path is not a directory, so only the
            // blocked case is sure to be non-null.
            result = targetInstance.listFiles();
        }
        return result;
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        boolean result = false;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // mkdirs also returns false when the directories already exist, so a false result here
            // does not by itself mean access was refused.
            result = targetInstance.mkdirs();
        }
        return result;
    }

    public static boolean fileRenameTo(File targetInstance, File dest) {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        // The blocked false is the same value renameTo gives on failure, so source and dest are
        // left untouched and the caller sees an ordinary failed rename.
        boolean result = false;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            result = targetInstance.renameTo(dest);
        }
        return result;
    }

    public static FileInputStream contextOpenFileInput(Context targetInstance, String name) throws FileNotFoundException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->contextOpenFileInput(Landroid/content/Context;Ljava/lang/String;)Ljava/io/FileInputStream;");

        FileInputStream result = null;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // openFileInput resolves name inside the app's private files directory. A blocked call
            // throws the same FileNotFoundException it raises for a missing file.
            result = targetInstance.openFileInput(name);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }

    public static FileOutputStream contextOpenFileOutput(Context targetInstance, String name, int mode) throws FileNotFoundException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->contextOpenFileOutput(Landroid/content/Context;Ljava/lang/String;I)Ljava/io/FileOutputStream;");

        FileOutputStream result = null;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // mode is passed through unchanged, so flags such as Context.MODE_APPEND keep their
            // meaning.
            result = targetInstance.openFileOutput(name, mode);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        FileOutputStream result = null;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            //log file class
            FileOutputStream fos = new FileOutputStream(file);
            // The path string given to CreativeInfoManager.a comes from file.getPath(), and the
            // stream it returns replaces fos as the method's result.
            result = CreativeInfoManager.a("com.draratix", file.getPath(), fos);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }


    /**
     * The append flag goes straight to the FileOutputStream constructor, where true means append.
     */
    public static FileOutputStream fileOutputStreamCtor(File file, boolean append) throws FileNotFoundException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileOutputStreamCtor(Ljava/io/File;Z)Ljava/io/FileOutputStream;");
        FileOutputStream result;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // This overload makes no CreativeInfoManager.a call, so the raw stream goes back to
            // the caller.
            result = new FileOutputStream(file, append);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
        // Access is checked on every write, not only when the stream was opened. A stream obtained
        // while access was allowed fails with IOException once access is turned off.
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            targetInstance.write(buffer);
        } else {
            throw new IOException();
        }
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        FileInputStream result;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            result = new FileInputStream(file);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }

    /**
     * A blocked call throws before the file is opened.
     */
    public static FileInputStream fileInputStreamCtor(String name) throws FileNotFoundException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        FileInputStream result;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            result = new FileInputStream(name);
            // The stream is reported only after it opens, so a missing file throws from the
            // constructor and nothing is reported. result stays the stream opened above.
            CreativeInfoManager.a("com.draratix", result, name);
        } else {
            throw new FileNotFoundException();
        }

        return result;
    }

    /**
     * java.nio.file is only available from Android API 26, which this annotation marks for lint.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static InputStream filesNewInputStream(Path path, OpenOption... openOptions) throws IOException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->filesNewInputStream(Ljava/nio/file/Path;[Ljava/nio/file/OpenOption;)Ljava/io/InputStream;");
        InputStream result;
        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // openOptions pass straight through. With none, Files.newInputStream opens the file
            // for reading with its defaults.
            result = Files.newInputStream(path, openOptions);
        } else {
            throw new IOException();
        }

        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static OutputStream filesNewOutputStream(Path path, OpenOption... openOptions) throws IOException {
        Logger.d("DraraTixFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DraraTixFilesBridge;->filesNewOutputStream(Ljava/nio/file/Path;[Ljava/nio/file/OpenOption;)Ljava/io/OutputStream;");
        OutputStream result;

        if (FilesBridge.isFilesEnabled("com.draratix")) {
            // With no options, Files.newOutputStream creates the file or truncates an existing
            // one, as with CREATE, TRUNCATE_EXISTING and WRITE.
            result = Files.newOutputStream(path, openOptions);
        } else {
            // Blocked output throws a plain IOException without a message.
            throw new IOException();
        }

        return result;
    }
}
