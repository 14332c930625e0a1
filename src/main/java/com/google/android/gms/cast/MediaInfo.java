package com.google.android.gms.cast;

/** A media item: its metadata and its stream's duration in milliseconds, -1 for a live stream. */
public class MediaInfo {
    private final MediaMetadata metadata;
    private final long streamDuration;

    /**
     * The metadata may be null. MediaStatus.getMediaDetails then returns null.
     */
    public MediaInfo(MediaMetadata metadata, long streamDuration) {
        this.metadata = metadata;
        this.streamDuration = streamDuration;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return streamDuration;
    }
}
