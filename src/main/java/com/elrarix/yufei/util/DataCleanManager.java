/*
 * Deletes everything under the app's cache directory, depth first: each subfolder is emptied
 * before its own delete, because File.delete removes only empty directories.
 */
package com.elrarix.yufei.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    // Empties the app's cache folder (/data/data/<package>/cache); the folder itself stays.
    public static void cleanInternalCache(Context context) {
        deleteFilesIn(context.getCacheDir());
    }

    private static void deleteFilesIn(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        // listFiles gives null for a missing or unreadable directory, so there is nothing to do.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesIn(file);
            }
            file.delete();
        }
    }
}
