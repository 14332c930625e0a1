/*
 * Robolectric tests for ExpandedControllerActivity, driven through the real SessionManager and a
 * CastDevice. Each test starts from a reset CastContext with a session whose device has already
 * answered. It loads queue items through the session's media client, opens the activity, and
 * checks views after running the main looper. Helpers wrap view lookup, loading, clicking and
 * idling the looper. waitFor polls for image loads, which finish on background threads.
 */
package com.google.android.gms.cast.framework.media.expanded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExpandedControllerActivityTest {
    private SessionManager sessionManager;
    private ActivityController<ExpandedControllerActivity> controller;

    @Before
    public void connect() throws Exception {
        // A new cast context, as in a new process.
        Field sharedInstance = CastContext.class.getDeclaredField("sharedInstance");
        // Clearing the static field through reflection drops the previous test's session and
        // listeners.
        sharedInstance.setAccessible(true);
        sharedInstance.set(null, null);
        sessionManager = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getSessionManager();
        sessionManager.startSession(new CastDevice("Den"));
        // Running the looper lets the device answer, so the session is connected before any test
        // opens the activity.
        idle();
    }

    @Test
    public void opensOnTheCurrentSessionImmersiveWithTheSeekBarInTheAccentTint() {
        // 4,000,000 ms is just over an hour, so the time text uses the h:mm:ss form.
        load(item("First", "Ann", null, 4_000_000));
        assertEquals("First", open(0).getActionBar().getTitle());
        assertEquals("Casting to Den", text(R.id.deviceName));
        // Advancing 3665.5 s of looper time lets the once-a-second refresh move the playing
        // position to 3665 s, shown as 1:01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3665_500));
        assertEquals("1:01:05", text(R.id.currentTimeText));
        SeekBar seekBar = (SeekBar) view(R.id.seekBar);
        // The seek bar counts milliseconds, so dividing by 1000 gives seconds.
        assertEquals(3665, seekBar.getProgress() / 1000);
        assertEquals(View.GONE, view(R.id.liveText).getVisibility());
        // Enabled, as the stream is not live, the thumb has the accent; disabled, its disabledAlpha share.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        seekBar.getThumb().setBounds(0, 0, 20, 20);
        seekBar.getThumb().draw(new Canvas(bitmap));
        assertEquals(controller.get().getColor(R.color.castAccent), bitmap.getPixel(10, 10));
        // An empty state set drops the enabled state, so the thumb draws its disabled look.
        seekBar.getThumb().setState(new int[0]);
        bitmap.eraseColor(0);
        seekBar.getThumb().draw(new Canvas(bitmap));
        // The top byte is the alpha; 127 is about half of 255.
        assertEquals(127, bitmap.getPixel(10, 10) >>> 24);
        // Immersive on focus, and still on a later focus.
        controller.get().onWindowFocusChanged(true);
        controller.get().onWindowFocusChanged(true);
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking keeps only the three immersive flags and ignores any others the window sets.
        assertEquals(immersive, seekBar.getRootView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void closesOnHomeWithoutASessionAndWhenItEndsButNotWhileItConnects() {
        // With nothing loaded, pressing home finishes the activity.
        shadowOf(open(0)).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
        open(0);
        // Ending the session while the activity is open finishes it, and opening without a session
        // finishes at once.
        sessionManager.endCurrentSession();
        assertTrue(controller.get().isFinishing());
        assertTrue(open(0).isFinishing());
        sessionManager.startSession(new CastDevice("Hall"));
        // The device answers only once the looper runs again.
        shadowOf(Looper.getMainLooper()).pause();
        // Created and resumed directly, so the check below still sees a session that is
        // connecting.
        controller = Robolectric.buildActivity(ExpandedControllerActivity.class).create().resume();
        assertTrue(sessionManager.getCurrentSession().isConnecting());
        // A connecting session must not close the activity.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void buttonsPlayPauseSkipAndSeekWithinTheStreamAsTheDeviceLineTellsOfEachRequest() {
        // Two 40-second items, so moving to the next item works once and the seek buttons can
        // reach both ends of the stream.
        load(item("First", "Ann", null, 40_000), item("Second", "Bo", null, 40_000));
        open(0);
        // Loaded items play, so the button first offers pause.
        assertEquals(R.drawable.castPause, image(R.id.playPauseButton));
        view(R.id.playPauseButton).performClick();
        // Before the device answers, the device line shows that a request is pending.
        assertEquals("Connecting…", text(R.id.deviceName));
        idle();
        assertEquals("Casting to Den", text(R.id.deviceName));
        assertEquals(R.drawable.castPlay, image(R.id.playPauseButton));
        // Each button3 click moves forward; two clicks reach the item's end, and the time stops at
        // 0:40.
        click(R.id.button3);
        click(R.id.button3);
        assertEquals("0:40", text(R.id.currentTimeText));
        // Each button2 click moves back; two clicks stop at 0:00.
        click(R.id.button2);
        click(R.id.button2);
        assertEquals("0:00", text(R.id.currentTimeText));
        // button1 is disabled on the first item, which has no previous.
        assertFalse(view(R.id.button1).isEnabled());
        // button4 moves to the second item, whose title takes the action bar, and then has no
        // next.
        click(R.id.button4);
        assertEquals("Second", controller.get().getActionBar().getTitle());
        assertFalse(view(R.id.button4).isEnabled());
        // Stopping from the client finishes the activity once the answer arrives.
        client().stop();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void styleSetsTheFourButtonTypes() {
        load(item("First", "Ann", null, 60_000));
        // The testButtons style reassigns the slots: button3 is hidden, button4 shows a custom
        // drawable, button2 toggles activated, and button1 closes the activity.
        open(R.style.testButtons);
        assertEquals(View.INVISIBLE, view(R.id.button3).getVisibility());
        assertEquals(R.drawable.castButton, image(R.id.button4));
        click(R.id.button2);
        assertTrue(view(R.id.button2).isActivated());
        click(R.id.button1);
        assertTrue(controller.get().isFinishing());
        try {
            // Opening with the testThreeButtons style must throw an IllegalStateException.
            open(R.style.testThreeButtons);
            // Reached only if opening did not throw.
            throw new AssertionError();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void volumeBarHoldsTheSeekBarWhileDraggedAndTheSeekBarSeeksOnRelease() {
        SeekBar volumeBar = open(0).findViewById(R.id.volumeSeekBar);
        // Robolectric's shadow exposes the listener the activity installed on the volume bar.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(volumeBar).getOnSeekBarChangeListener();
        // Calling the listener directly stands in for a touch drag.
        listener.onStartTrackingTouch(volumeBar);
        assertFalse(view(R.id.seekBar).isEnabled());
        // A release at 40 sends volume 0.4, which the client reports once the looper runs.
        volumeBar.setProgress(40);
        listener.onStopTrackingTouch(volumeBar);
        assertTrue(view(R.id.seekBar).isEnabled());
        idle();
        assertEquals(0.4, client().getMediaStatus().getStreamVolume(), 1e-9);
        assertFalse(controller.get().isFinishing());
        // Loading after the activity is open updates it through the status callbacks.
        load(item("First", "Ann", null, 600_000));
        SeekBar seekBar = (SeekBar) view(R.id.seekBar);
        listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Pressed, so the refresh leaves the thumb at 90000 and the time text follows it as 1:30.
        seekBar.setPressed(true);
        seekBar.setProgress(90_000);
        listener.onProgressChanged(seekBar, 90_000, true);
        assertEquals("1:30", text(R.id.currentTimeText));
        // Releasing seeks to 90 s.
        listener.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(90, client().getApproximateStreamPosition() / 1000);
        // A duration of -1 marks the item live, which shows the live icon.
        load(item("News", "Ann", null, -1));
        assertEquals(View.VISIBLE, view(R.id.liveIcon).getVisibility());
    }

    @Test
    public void detailsShowArtistAlbumArtAndBlurredArtwork() throws Exception {
        // A local resource URL, so the loader reads a real PNG without the network.
        String url = getClass().getResource("/artwork.png").toString();
        // The second item has no artist and an image URL that does not exist, covering both
        // fallbacks.
        load(item("First", "Ann", url, -1), item("Second", null, url + ".gone", -1));
        open(0);
        assertEquals("Ann", text(R.id.artistText));
        // A live item leaves the seek bar disabled.
        assertFalse(view(R.id.seekBar).isEnabled());
        // Images decode on a background thread, so the test polls until both views reflect the
        // load.
        waitFor(() -> ((ImageView) view(R.id.albumArt)).getDrawable() != null
                && view(R.id.artworkOverlay).getVisibility() == View.VISIBLE);
        // Clicking button2 here makes the blurred artwork visible.
        click(R.id.button2);
        assertEquals(View.VISIBLE, view(R.id.blurredArtwork).getVisibility());
        click(R.id.button4);
        // A missing artist shows the fallback text.
        assertEquals("Unknown artist", text(R.id.artistText));
        // The failed load hides the album art.
        waitFor(() -> view(R.id.albumArt).getVisibility() == View.GONE);
    }

    private ExpandedControllerActivity open(int themeRes) {
        controller = Robolectric.buildActivity(ExpandedControllerActivity.class);
        // Applying the style before setup makes it take effect when the activity inflates its
        // views.
        controller.get().getTheme().applyStyle(themeRes, true);
        return controller.setup().get();
    }

    /**
     * A null artist or URL is stored as null, which getString returns as is.
     */
    static MediaInfo item(String title, String artist, String imageUrl, long duration) {
        MediaMetadata metadata = new MediaMetadata();
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_ARTIST, artist);
        metadata.putString(MediaMetadata.KEY_IMAGE_URL, imageUrl);
        return new MediaInfo(metadata, duration);
    }

    private RemoteMediaClient client() {
        return sessionManager.getCurrentSession().getRemoteMediaClient();
    }

    /**
     * Idles after loading so the device's answer and the view refreshes are applied before
     * returning.
     */
    private void load(MediaInfo... items) {
        client().queueLoad(Arrays.asList(items));
        idle();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, so icons compare as ids.
     */
    private int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about 5 seconds, idling the looper each time so posted
        // results are delivered.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checking again fails the test with the final state if time ran out.
        assertTrue(condition.getAsBoolean());
    }
}
