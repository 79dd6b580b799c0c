package com.jd.smart.utils;

import com.jd.smart.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared image loader display options: the user's picture shows the default person image while it
 * loads, when it has no url and when it fails; loaded pictures are kept in memory and on disk.
 */
public class ImageOptionsUtils {

    private static DisplayImageOptions displayOptions;

    public static synchronized DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_human)
                    .showImageForEmptyUri(R.drawable.default_human)
                    .showImageOnFail(R.drawable.default_human)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        return displayOptions;
    }
}
