/*
 * Keeps one current CastSession and tells registered listeners, in registration order, of each
 * step of its life. startSession makes the new session current at once and announces starting. The
 * device's connect callback later marks it connected and announces started with a random id.
 * endCurrentSession announces ending, disconnects, clears the current session and then announces
 * ended with error 0.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Holds the current session, a cast one, and tells the listeners of its steps. */
public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    public CastSession getCurrentSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener,
                                          Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener,
                                             Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** The session is connecting until the device answers. */
    public void startSession(CastDevice device) {
        CastSession session = new CastSession(device);
        // Set before connecting, so callers see a current session that is still connecting.
        currentSession = session;
        listeners.forEach(listener -> listener.onSessionStarting(session));
        device.connect(() -> {
            session.setConnected(true);
            String sessionId = UUID.randomUUID().toString();
            listeners.forEach(listener -> listener.onSessionStarted(session, sessionId));
        });
    }

    public void endCurrentSession() {
        CastSession session = currentSession;
        if (session != null) {
            listeners.forEach(listener -> listener.onSessionEnding(session));
            session.setConnected(false);
            // Cleared before onSessionEnded, so listeners find no current session during that
            // callback.
            currentSession = null;
            listeners.forEach(listener -> listener.onSessionEnded(session, 0));
        }
    }
}
