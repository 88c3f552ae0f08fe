/*
 * Tells whether the device's API level is at least the given one; isAtLeast(21) is true on level
 * 21 and above.
 */
package com.galbevel.tracemusic.util;

import android.os.Build;

public class Versions {

    public static boolean isAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }
}
