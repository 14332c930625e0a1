/*
 * Immutable pair of an artist name and an image URL, as MediaStatus extracts them from the loaded
 * item's metadata.
 */
package com.google.android.gms.cast;

public class MediaDetails {
    private final String artist;
    private final String imageUrl;

    public MediaDetails(String artist, String imageUrl) {
        this.artist = artist;
        this.imageUrl = imageUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
