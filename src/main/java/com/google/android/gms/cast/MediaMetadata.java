/*
 * Stores string metadata in a hash map under the key constants below. A key that was never put
 * reads as null, and putting the same key again replaces its value.
 */
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";
    public static final String KEY_IMAGE_URL = "com.google.android.gms.cast.metadata.IMAGE_URL";
    /**
     * Null values are stored as given, so getString returns null both for an absent key and for
     * one put with null.
     */
    private final Map<String, String> values = new HashMap<>();

    public String getString(String key) {
        return values.get(key);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }
}
