/*
 * Decides by extension alone whether a path is an image. The text after the last dot, lower-cased
 * with Locale.US so the device language can't change it, must be in IMAGE_TYPES.
 */
package com.elrarix.yufei.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaFileUtil {

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "wbmp");

    // Whether the path names an image file, by its extension.
    public static boolean isImageFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // "a/B.JPG" passes; a path with no dot, or one ending in a dot, fails.
        return dot >= 0 && IMAGE_TYPES.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
