/*
 * Path of the share cache directory, cache/share under the external storage root, fixed when the
 * class loads.
 */
package com.evrovan.toptennews.main;

import android.os.Environment;

public class SharePaths {
    public static final String SHARE_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/share";
}
