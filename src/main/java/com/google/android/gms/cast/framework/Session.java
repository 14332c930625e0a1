package com.google.android.gms.cast.framework;

/** A connection to a receiver: connecting until it answers, then connected until it ends. */
public abstract class Session {
    private boolean connecting = true;
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    void setConnected(boolean connected) {
        // Any answer, true or false, ends connecting. A session never goes back to connecting.
        this.connecting = false;
        this.connected = connected;
    }
}
