/*
 * Measures and empties the app's internal and external cache directories. Both public methods walk
 * the same pair of directories from cacheDirs. size adds up file lengths recursively, and the
 * total is formatted for display. Clearing deletes everything inside each directory but keeps the
 * directories themselves.
 */
package com.selmerix.cmarket.tools;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 缓存大小与清除：内部和外部缓存目录
 */
public class DataCleanManager {

    public String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += size(dir);
        }
        return Formatter.formatFileSize(context, size);
    }

    public void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            deleteChildren(dir);
        }
    }

    private static File[] cacheDirs(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable, which is why
        // size and deleteChildren both accept null.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so a file counts as its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteChildren(child);
            child.delete();
        }
    }
}
