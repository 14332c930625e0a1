/*
 * Drives the expanded controller the way an app would, against a CastDevice that posts each answer
 * to the main looper. The session is started, then the queue is loaded, then the activity is
 * created, so the controller opens onto a loaded queue. The helper idle() comes after each step
 * that sends a request, before anything reads the result.
 */
package com.google.android.gms.cast.framework.media.expanded;

import static com.google.android.gms.cast.framework.media.expanded.ExpandedControllerActivityTest.idle;
import static com.google.android.gms.cast.framework.media.expanded.ExpandedControllerActivityTest.item;
import static com.google.android.gms.cast.framework.media.expanded.ExpandedControllerActivityTest.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Does the app's part: a session with the receiver, a queue of two items with an image from this
 * machine, then the controller. It presses play/pause, prints what the screen shows and writes it
 * to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandedControllerExample {
    @Test
    public void start() throws Exception {
        // The image is read from the test classpath, so both queue items share one local artwork
        // URL.
        String url = getClass().getResource("/artwork.png").toString();
        SessionManager sessionManager =
                CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        sessionManager.startSession(new CastDevice("Living Room TV"));
        idle();
        // On the device, load() skips to index 0 and starts it playing at position 0; the 245_000
        // ms duration caps the reported position at 4:05.
        sessionManager.getCurrentSession().getRemoteMediaClient().queueLoad(Arrays.asList(
                item("Morning Walk", "The Quartet", url, 245_000),
                item("Evening Tide", "Ann Lee", url, 198_000)));
        idle();
        ExpandedControllerActivity activity =
                Robolectric.setupActivity(ExpandedControllerActivity.class);
        // The artwork drawable appears only later, so the test polls for it before clicking or
        // reading the screen.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.artworkImage)).getDrawable() != null);
        activity.findViewById(R.id.playPauseButton).performClick();
        idle();

        System.out.println("title: " + activity.getActionBar().getTitle());
        for (int id : new int[] {R.id.deviceName, R.id.seekBar, R.id.currentTimeText,
                R.id.button1, R.id.button2, R.id.playPauseButton, R.id.button3, R.id.button4}) {
            View view = activity.findViewById(id);
            // A TextView prints its text; any other view, the seek bar included, prints its
            // content description and whether it is enabled.
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (view instanceof TextView ? ((TextView) view).getText()
                    : view.getContentDescription() + (view.isEnabled() ? ", enabled" : ", disabled")));
        }
        View root = activity.getWindow().getDecorView();
        // The activity has been laid out, so the decor view has a nonzero size, which createBitmap
        // requires.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
