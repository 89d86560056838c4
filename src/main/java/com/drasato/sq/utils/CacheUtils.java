package com.drasato.sq.utils;

import android.content.Context;

import java.io.File;

/** Size and clean-up of the app's cache folder. */
public class CacheUtils {

    /** Bytes under a file or folder, counted recursively; 0 for one that does not exist. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the files of the cache folder that were last changed more than {@code minutes}
     * minutes ago, and the folders that this leaves empty.
     */
    public static void clearCache(Context context, long minutes) {
        long before = System.currentTimeMillis() - minutes * 60 * 1000;
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                deleteOlder(child, before);
            }
        }
    }

    private static void deleteOlder(File file, long before) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteOlder(child, before);
                }
            }
            String[] left = file.list();
            if (left == null || left.length == 0) {
                file.delete();
            }
        } else if (file.lastModified() < before) {
            file.delete();
        }
    }
}
