/*
 * Compares the running Android API level with fixed thresholds; each method returns true on its
 * level or any newer one, and both immersive checks use the same level.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class PlatformVersion {
    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isAtLeastJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean supportsImmersiveMode() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean supportsImmersiveSticky() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
