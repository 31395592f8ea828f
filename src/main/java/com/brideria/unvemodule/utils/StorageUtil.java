/*
 * Static file helpers for the video module: Uri-to-path lookup, a timestamp and the cache
 * directory for naming outputs, and copy and delete that report nothing back.
 */
package com.brideria.unvemodule.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具
 */
public class StorageUtil {

    /**
     * Uri 对应的文件路径：file Uri 的路径，content Uri 取 MediaStore 的 data 列；没有时为 null
     */
    public static String getPath(Context context, Uri uri) {
        // File Uris carry the path directly; anything else is looked up through the
        // ContentResolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the first row counts; a null cursor or no row gives null, as does any runtime
            // exception from the query.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getCurrentTimes() {
        // Millisecond timestamp in device local time; calls within one millisecond give the same
        // value.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void copyFile(String from, String to) {
        try {
            Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A failed copy is only logged, so callers cannot tell it failed.
            Log.e("StorageUtil", "copy failed: " + from, e);
        }
    }

    public static void deleteFile(String path) {
        // The result of delete is dropped.
        new File(path).delete();
    }
}
