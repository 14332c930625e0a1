/*
 * Sends media commands to one device and keeps the answers. Every command goes through send, which
 * tells listeners a request is going out and gives the device the request with onAnswer as its
 * reply handler. onAnswer stores the returned status with the uptime it arrived. It then tells
 * listeners of the sending change and the status, and of the metadata when the loaded item
 * changed. Position, duration and playing state derive from that last status, or default to empty
 * values before the first answer.
 */
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Sends a session's media requests to its device and keeps the status it last answered. */
public class RemoteMediaClient {
    /**
     * Within this class, only the sending-requests, status and metadata callbacks are fired; the
     * others keep their empty defaults.
     */
    public interface Listener {
        default void onStatusUpdated() {}
        default void onMetadataUpdated() {}
        default void onQueueStatusUpdated() {}
        default void onPreloadStatusUpdated() {}
        default void onSendingRequestsUpdated() {}
        default void onAdBreakStatusUpdated() {}
    }

    private final CastDevice device;
    private final List<Listener> listeners = new ArrayList<>();
    private MediaStatus mediaStatus;
    /**
     * Uptime in milliseconds when mediaStatus arrived; the base for moving the position on while
     * playing.
     */
    private long statusTime;

    public RemoteMediaClient(CastDevice device) {
        this.device = device;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public boolean hasMediaSession() {
        return getMediaInfo() != null;
    }

    public MediaInfo getMediaInfo() {
        return mediaStatus == null ? null : mediaStatus.getMediaInfo();
    }

    public boolean isPlaying() {
        return mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    // -1 for a live stream, 0 when nothing is loaded.
    public long getStreamDuration() {
        MediaInfo mediaInfo = getMediaInfo();
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    // The reported position, moved on by the time since while playing.
    public long getApproximateStreamPosition() {
        // Example: a reported 10000 ms, playing, answered 2500 ms ago gives 12500; the same status
        // paused gives 10000; no status gives 0.
        long position = mediaStatus == null ? 0 : mediaStatus.getStreamPosition()
                + (isPlaying() ? SystemClock.uptimeMillis() - statusTime : 0);
        // Capped at the duration unless live (-1): a 40000 ms item reads at most 40000. With a
        // status but no loaded item, the duration is 0, so the result is at most 0.
        return getStreamDuration() < 0 ? position : Math.min(position, getStreamDuration());
    }

    public void queueLoad(List<MediaInfo> items) {
        send(device -> device.load(items));
    }

    public void play() {
        send(device -> device.setPlayerState(MediaStatus.PLAYER_STATE_PLAYING));
    }

    public void pause() {
        send(device -> device.setPlayerState(MediaStatus.PLAYER_STATE_PAUSED));
    }

    public void stop() {
        send(CastDevice::stop);
    }

    public void seek(long position) {
        send(device -> device.seek(position));
    }

    public void setStreamVolume(double volume) {
        send(device -> device.setVolume(volume));
    }

    public void setStreamMute(boolean mute) {
        send(device -> device.setMute(mute));
    }

    public void queueNext() {
        send(device -> device.skip(1));
    }

    public void queuePrev() {
        send(device -> device.skip(-1));
    }

    private void send(Consumer<CastDevice> request) {
        listeners.forEach(Listener::onSendingRequestsUpdated);
        device.send(request, this::onAnswer);
    }

    private void onAnswer(MediaStatus status) {
        MediaInfo oldMediaInfo = getMediaInfo();
        mediaStatus = status;
        statusTime = SystemClock.uptimeMillis();
        listeners.forEach(Listener::onSendingRequestsUpdated);
        listeners.forEach(Listener::onStatusUpdated);
        // Compared by reference, so an equal but distinct MediaInfo still counts as a metadata
        // change.
        if (status.getMediaInfo() != oldMediaInfo) {
            listeners.forEach(Listener::onMetadataUpdated);
        }
    }
}
