/*
 * Shared paths under the app's folder on external storage, computed once when the interface is
 * first used.
 */
package com.norrovan.csp.customer.utils;

import android.os.Environment;

public interface Constants {
    Boolean debugMode = false;

    String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/norrovan/csp/customer";

    String imageDir = rootDir + "/img/";

    public static String logDir = rootDir + "/log/";

    String downloadDir = rootDir + "/download/";

    String audioDir = rootDir + "/audio/";
}
