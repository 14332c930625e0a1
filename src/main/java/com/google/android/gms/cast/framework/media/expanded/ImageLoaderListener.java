/*
 * Image-load callback for ExpandedControllerActivity: puts the loaded bitmap into the activity's
 * album art view and shows that view only when a bitmap arrived, hiding it for null.
 */
package com.google.android.gms.cast.framework.media.expanded;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.internal.ImageLoader;

/** Shows the album art, or hides its view when the load failed. */
final class ImageLoaderListener implements ImageLoader.Listener {
    private final ExpandedControllerActivity activity;

    ImageLoaderListener(ExpandedControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        activity.albumArtView.setImageBitmap(bitmap);
        activity.albumArtView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }
}
