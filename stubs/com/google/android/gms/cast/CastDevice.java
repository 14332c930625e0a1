// Stand-in for the cast receiver device. It keeps the queue, player state, a position clock,
// volume and mute, and answers each request later on the main looper with its new status.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CastDevice {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String friendlyName;
    private List<MediaInfo> queue = new ArrayList<>();
    private int index = -1;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    // The position when the clock was last set, and then on the uptime clock.
    private long position;
    private long positionTime;
    private double volume = 1;
    private boolean mute;

    /**
     * The real CastDevice has no public constructor and comes from a route bundle. Here any name
     * makes one.
     */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void connect(Runnable answer) {
        handler.post(answer);
    }

    public void send(Consumer<CastDevice> request, Consumer<MediaStatus> answer) {
        handler.post(() -> {
            request.accept(this);
            answer.accept(new MediaStatus(queue, index, playerState, position(), volume, mute));
        });
    }

    public void load(List<MediaInfo> items) {
        queue = new ArrayList<>(items);
        index = -1;
        skip(1);
    }

    public void setPlayerState(int playerState) {
        if (index >= 0) {
            setClock(position(), playerState);
        }
    }

    /** Unloads the media. */
    public void stop() {
        queue = new ArrayList<>();
        index = -1;
        setClock(0, MediaStatus.PLAYER_STATE_IDLE);
    }

    public void seek(long to) {
        setClock(to, playerState);
    }

    /** Plays the item that many places on in the queue, if there is one. */
    public void skip(int places) {
        if (index + places >= 0 && index + places < queue.size()) {
            index += places;
            setClock(0, MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    private void setClock(long position, int playerState) {
        this.position = position;
        this.positionTime = SystemClock.uptimeMillis();
        this.playerState = playerState;
    }

    private long position() {
        long now = position + (playerState == MediaStatus.PLAYER_STATE_PLAYING
                ? SystemClock.uptimeMillis() - positionTime : 0);
        long duration = index < 0 ? -1 : queue.get(index).getStreamDuration();
        return duration < 0 ? now : Math.min(now, duration);
    }
}
