/*
 * Flattens a URL into a file-name-safe string by keeping only its path and replacing "/" and ":"
 * with "_".
 */
package com.obnoro.kangxi.business.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * uri路径
 */
public class UriPathUtils {

    public static String toSafePath(String thumbnailUrl) {

        String file = "";
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // A path of "/a/b.jpg" becomes "_a_b.jpg". The host and query are discarded, so URLs
            // that differ only in those map to the same name. A null or empty input, or a URL with
            // no path, gives "".
            file = Uri.parse(thumbnailUrl).getPath() != null ? Uri.parse(thumbnailUrl).getPath() : "";
        }
        return file.replace("/", "_").replace(":", "_");
    }
}
