/*
 * Decodes an image from a URI on a new thread per request and posts the result to the main looper
 * for the single listener. A generation counter tags every request and is bumped by each loadImage
 * and by release. A result is delivered only if its tag still matches when it reaches the main
 * thread, so superseded loads and loads made before release are dropped. Failures to open or read
 * give a null bitmap.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.framework.media.ImageHints;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads an image off the main thread, scaled to the hints' size above 0, for the listener. */
public class ImageLoader {
    public interface Listener {
        void onImageLoaded(Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageHints hints;
    private Listener listener;
    // Only the newest load is delivered.
    private int generation;

    public ImageLoader(Context context, ImageHints hints) {
        this.hints = hints;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadImage(Uri uri) {
        // Example: after loads 1 and 2 start, load 1 finishing last sees generation 2 and is
        // dropped.
        int load = ++generation;
        new Thread(() -> {
            Bitmap bitmap = decode(uri);
            handler.post(() -> {
                if (load == generation) {
                    listener.onImageLoaded(bitmap);
                }
            });
        }).start();
    }

    public void release() {
        generation++;
    }

    private Bitmap decode(Uri uri) {
        // A null URI becomes the text "null", which fails as a URL and yields null through the
        // IOException branch.
        try (InputStream in = new URL(String.valueOf(uri)).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = hints.getWidthInPixels(), height = hints.getHeightInPixels();
            return bitmap == null || width <= 0 || height <= 0 ? bitmap
                    : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            return null;
        }
    }
}
