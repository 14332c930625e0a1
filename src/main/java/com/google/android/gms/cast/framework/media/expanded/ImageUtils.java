package com.google.android.gms.cast.framework.media.expanded;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

final class ImageUtils {
    /** The drawable through styleRes as a theme overlay when it is not 0. */
    static Drawable getDrawable(Context context, int styleRes, int resId) {
        // A styleRes of 0 means no overlay, so the plain context resolves the drawable.
        return (styleRes == 0 ? context : new ContextThemeWrapper(context, styleRes))
                .getDrawable(resId);
    }

    /**
     * A copy scaled by scale and blurred over radius pixels, or null when none can be made: each
     * halving averages two by two pixels, up to the radius; filtering back up smooths.
     */
    static Bitmap blurBitmap(Context context, Bitmap bitmap, float scale, float radius) {
        // Example: a 400x300 bitmap at scale 0.5 gives 200x150.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // At least 1, so a radius below 0.5 still yields a copy.
        int r = Math.max(1, Math.round(radius));
        // Refusing sizes below the radius also rules out the zero sizes that createScaledBitmap
        // rejects.
        if (width < r || height < r) {
            return null;
        }
        Bitmap blurred = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Radius 5 halves at shrink 2 and 4: 200x150 becomes 100x75, then 50x37. shrink never
        // exceeds r, and r never exceeds either size, so no side reaches 0.
        for (int shrink = 2; shrink <= r; shrink *= 2) {
            blurred = Bitmap.createScaledBitmap(blurred, width / shrink, height / shrink, true);
        }
        // Scaling back up with filtering spreads the averaged pixels into the blur.
        return Bitmap.createScaledBitmap(blurred, width, height, true);
    }
}
