/*
 * Keeps a set of views in step with the media client of the current cast session. Each bind call
 * stores a refresh runnable, runs it once, and wires click or drag handlers that send requests
 * through the client. onStatusUpdated reruns every stored runnable and, while playing, reschedules
 * itself a second later on the main looper so that times advance. Session start and end callbacks
 * swap the followed client through attach, which moves the registrations of this controller and of
 * the optional remote listener and then refreshes. With no client, requests are dropped and views
 * show empty defaults.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaDetails;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.internal.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

/** Binds views to the media of the current session. */
public class UIMediaController
        implements RemoteMediaClient.Listener, SessionManagerListener<CastSession> {
    private final SessionManager sessionManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refresh runnables in bind order; dispose clears them, so later status updates touch no
     * views.
     */
    private final List<Runnable> bindings = new ArrayList<>();
    /**
     * One instance, so removeCallbacks can cancel the pending refresh before another is posted.
     */
    private final Runnable tick = this::onStatusUpdated;
    /**
     * Null without a connected session; every helper below checks it before use.
     */
    private RemoteMediaClient client;
    private RemoteMediaClient.Listener remoteListener;
    private ImageLoader imageLoader;
    /**
     * Kept by bindSeekBar so that bindText can show the position being dragged.
     */
    private SeekBar seekBar;

    public UIMediaController(Activity activity) {
        sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        sessionManager.addSessionManagerListener(this, CastSession.class);
        CastSession session = sessionManager.getCurrentSession();
        // A session that connected before this controller existed fires no onSessionStarted for
        // it, so that start is replayed here; a still-connecting session is picked up by the later
        // callback.
        if (session != null && session.isConnected()) {
            onSessionStarted(session, null);
        }
    }

    // The listener hears every callback of the client followed.
    public void setRemoteListener(RemoteMediaClient.Listener listener) {
        // attach(null) unregisters the old remote listener from the client before the field is
        // replaced; reattaching then registers the new one on the same client.
        RemoteMediaClient client = this.client;
        attach(null);
        remoteListener = listener;
        attach(client);
    }

    public void dispose() {
        sessionManager.removeSessionManagerListener(this, CastSession.class);
        bindings.clear();
        attach(null);
        // Bumping the loader's generation keeps a load already in flight from reaching the view.
        imageLoader.release();
    }

    // Play, pause, or stop for a live stream; the receiver reports no buffering.
    public void bindPlayPause(ImageView view, Drawable playDrawable, Drawable pauseDrawable,
                              Drawable stopDrawable, View loadingView, boolean hideWhenNoMedia) {
        // A live stream (duration -1) shows stop while playing instead of pause.
        bind(() -> view.setImageDrawable(
                !isPlaying() ? playDrawable : isLive() ? stopDrawable : pauseDrawable));
        // The request is chosen at click time from the same state as the icon, so the click
        // matches what was drawn.
        view.setOnClickListener(v -> send(!isPlaying() ? RemoteMediaClient::play
                : isLive() ? RemoteMediaClient::stop : RemoteMediaClient::pause));
    }

    public void bindSkipNext(View view, int visibilityWithoutNext) {
        bindSkip(view, visibilityWithoutNext, MediaStatus::hasNext, RemoteMediaClient::queueNext);
    }

    public void bindSkipPrevious(View view, int visibilityWithoutPrevious) {
        bindSkip(view, visibilityWithoutPrevious, MediaStatus::hasPrevious,
                RemoteMediaClient::queuePrev);
    }

    public void bindForward(View view, long skipMillis) {
        view.setOnClickListener(v -> seekBy(skipMillis));
    }

    public void bindRewind(View view, long skipMillis) {
        view.setOnClickListener(v -> seekBy(-skipMillis));
    }

    public void bindStop(View view) {
        view.setOnClickListener(v -> send(RemoteMediaClient::stop));
    }

    public void bindAction(View view) {
        // Activated mirrors mute; a click asks for the opposite, and the view changes only when
        // the answer's refresh sets it.
        bind(() -> view.setActivated(status() != null && status().isMute()));
        view.setOnClickListener(v -> send(client -> client.setStreamMute(!view.isActivated())));
    }

    public void bindArtwork(ImageView view, ImageHints hints, View overlay) {
        imageLoader = new ImageLoader(view.getContext(), hints);
        imageLoader.setListener(bitmap -> {
            view.setImageBitmap(bitmap);
            overlay.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        });
        // A one-element array lets the lambda remember the last requested URL. A load starts only
        // when the URL changes, including to null. A null URI fails URL parsing in the loader and
        // delivers a null bitmap, which hides the overlay.
        String[] shownUrl = {null};
        bind(() -> {
            MediaDetails details = status() == null ? null : status().getMediaDetails();
            String url = details == null ? null : details.getImageUrl();
            if (!Objects.equals(url, shownUrl[0])) {
                shownUrl[0] = url;
                imageLoader.loadImage(url == null ? null : Uri.parse(url));
            }
        });
    }

    public void bindProgressBar(ProgressBar bar) {
        bind(() -> showProgress(bar));
    }

    // m:ss, or h:mm:ss from an hour; it can follow the seek bar's drag.
    public void bindText(TextView view, boolean followSeekBar) {
        bind(() -> {
            // Example: while the pressed seek bar is at 90000, the text shows 1:30 instead of the
            // playing position.
            long s = (followSeekBar && seekBar != null && seekBar.isPressed()
                    ? seekBar.getProgress() : position()) / 1000;
            // Example: 3665 s is at least an hour, so it shows 1:01:05; 65 s shows 1:05.
            // Locale.ROOT keeps the digits independent of the device locale.
            view.setText(s < 3600 ? String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60)
                    : String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        });
    }

    public void bindLiveText(TextView text, View icon) {
        bind(() -> {
            text.setVisibility(isLive() ? View.VISIBLE : View.GONE);
            // The icon copies the text's visibility, which was set just before.
            icon.setVisibility(text.getVisibility());
        });
    }

    public void bindSeekBar(SeekBar bar) {
        seekBar = bar;
        bind(() -> showProgress(bar));
        // No binder here; the seek targets the bar's value, which is in milliseconds of the
        // stream.
        bar.setOnSeekBarChangeListener(dragListener(null, to -> send(client -> client.seek(to))));
    }

    // Set when a drag is let go; binder hears every event.
    public void bindVolumeBar(SeekBar bar, SeekBar.OnSeekBarChangeListener binder) {
        // Progress is volume times 100: 0.4 shows as 40, and a release at 40 sends 0.4.
        bar.setMax(100);
        bind(() -> {
            // Skipped while pressed, so a status refresh does not move the thumb from under the
            // finger.
            if (!bar.isPressed() && status() != null) {
                bar.setProgress((int) Math.round(status().getStreamVolume() * 100));
            }
        });
        bar.setOnSeekBarChangeListener(dragListener(binder,
                percent -> send(client -> client.setStreamVolume(percent / 100.0))));
    }

    // Refreshes every view, again in a second while playing.
    @Override
    public void onStatusUpdated() {
        bindings.forEach(Runnable::run);
        // Removed first, so repeated status updates keep at most one pending tick.
        handler.removeCallbacks(tick);
        if (isPlaying()) {
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        attach(session.getRemoteMediaClient());
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        attach(null);
    }

    private void attach(RemoteMediaClient client) {
        if (this.client != null) {
            this.client.removeListener(this);
            this.client.removeListener(remoteListener);
        }
        this.client = client;
        if (client != null) {
            client.addListener(this);
            if (remoteListener != null) {
                client.addListener(remoteListener);
            }
        }
        // Refreshes even for a null client, so the views clear at once when a session ends.
        onStatusUpdated();
    }

    private void bind(Runnable binding) {
        bindings.add(binding);
        // Run at once so a newly bound view shows the current state without waiting for the next
        // update.
        binding.run();
    }

    private void send(Consumer<RemoteMediaClient> request) {
        if (client != null) {
            request.accept(client);
        }
    }

    private MediaStatus status() {
        return client == null ? null : client.getMediaStatus();
    }

    private long position() {
        return client == null ? 0 : client.getApproximateStreamPosition();
    }

    private long duration() {
        return client == null ? 0 : client.getStreamDuration();
    }

    private boolean isPlaying() {
        return client != null && client.isPlaying();
    }

    private boolean isLive() {
        // Only exactly -1 counts as live; with no client the duration is 0, which is not live.
        return duration() == -1;
    }

    private void bindSkip(View view, int visibilityWithout, Predicate<MediaStatus> hasItem,
                          Consumer<RemoteMediaClient> skip) {
        bind(() -> {
            view.setEnabled(status() != null && hasItem.test(status()));
            // VISIBLE when there is a next or previous item; otherwise the caller's choice, such
            // as INVISIBLE or GONE.
            view.setVisibility(view.isEnabled() ? View.VISIBLE : visibilityWithout);
        });
        view.setOnClickListener(v -> send(skip));
    }

    private void seekBy(long delta) {
        // Example: rewinding 30000 from 10000 gives 0. Forwarding 30000 from 30000 on a 40000 ms
        // item gives 40000. A live stream is not capped.
        long to = Math.max(0, position() + delta);
        send(client -> client.seek(duration() < 0 ? to : Math.min(to, duration())));
    }

    private void showProgress(ProgressBar bar) {
        if (!bar.isPressed()) {
            // A live duration of -1 is floored to 0, so the bar's maximum stays non-negative.
            bar.setMax((int) Math.max(0, duration()));
            bar.setProgress((int) position());
        }
    }

    // The refresh leaves a pressed (dragged) bar alone; release takes its value at the end.
    private SeekBar.OnSeekBarChangeListener dragListener(SeekBar.OnSeekBarChangeListener binder,
                                                         IntConsumer release) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (binder != null) {
                    binder.onProgressChanged(bar, progress, fromUser);
                }
                // User drags refresh all views, so the bound time text follows the thumb. Progress
                // set by the refresh itself comes with fromUser false and triggers nothing, so the
                // refresh does not call itself again.
                if (fromUser) {
                    onStatusUpdated();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (binder != null) {
                    binder.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (binder != null) {
                    binder.onStopTrackingTouch(bar);
                }
                // The final value is sent once, on release; intermediate drag positions send
                // nothing.
                release.accept(bar.getProgress());
            }
        };
    }
}
