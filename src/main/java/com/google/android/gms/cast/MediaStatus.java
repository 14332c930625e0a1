/*
 * Holds a receiver player's state, set once in the constructor and read through getters. The queue
 * index drives every item query. A negative index means nothing is loaded, so getMediaInfo and
 * getMediaDetails return null. hasNext and hasPrevious compare the index with the queue's bounds.
 */
package com.google.android.gms.cast;

import java.util.List;

/** A receiver's player: queue, loaded item's index (-1: none), state, position, volume 0-1. */
public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    private final List<MediaInfo> queueItems;
    private final int index;
    private final int playerState;
    private final long streamPosition;
    private final double streamVolume;
    private final boolean mute;

    public MediaStatus(List<MediaInfo> queueItems, int index, int playerState, long streamPosition,
                       double streamVolume, boolean mute) {
        this.queueItems = queueItems;
        this.index = index;
        this.playerState = playerState;
        this.streamPosition = streamPosition;
        this.streamVolume = streamVolume;
        this.mute = mute;
    }

    public boolean isMediaLoaded() {
        return index >= 0;
    }

    public MediaInfo getMediaInfo() {
        return index < 0 ? null : queueItems.get(index);
    }

    public boolean hasNext() {
        // With three items, index 1 has a next (1 < 2), but index 2 does not; -1 never has one.
        return index >= 0 && index < queueItems.size() - 1;
    }

    /**
     * Index 0 and index -1 both give false.
     */
    public boolean hasPrevious() {
        return index > 0;
    }

    // What the receiver takes from the loaded item's metadata.
    public MediaDetails getMediaDetails() {
        MediaMetadata metadata = index < 0 ? null : getMediaInfo().getMetadata();
        // Null details come only from no loaded item or no metadata; a missing artist or image URL
        // key gives a null field inside non-null details.
        return metadata == null ? null : new MediaDetails(
                metadata.getString(MediaMetadata.KEY_ARTIST),
                metadata.getString(MediaMetadata.KEY_IMAGE_URL));
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public double getStreamVolume() {
        return streamVolume;
    }

    public boolean isMute() {
        return mute;
    }
}
