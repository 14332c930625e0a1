/*
 * A session bound to one device whose media client exists only while connected: connecting creates
 * a fresh RemoteMediaClient for the device, and disconnecting drops it to null.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final CastDevice castDevice;
    private RemoteMediaClient remoteMediaClient;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /**
     * Null before the device answers and after the session ends.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    @Override
    void setConnected(boolean connected) {
        super.setConnected(connected);
        remoteMediaClient = connected ? new RemoteMediaClient(castDevice) : null;
    }
}
