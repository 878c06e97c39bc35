// Stand-in for Google Play services' com.google.android.gms.cast.framework.SessionManager: one
// simulated receiver device. The user's pick of the device in the route dialog is the call
// startSimulatedSession(); endCurrentSession(...) ends the session, as the dialog's stop does.
package com.google.android.gms.cast.framework;

import android.util.Log;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Only starting and ending are simulated; the listeners' start-failed, resuming, resumed,
 * resume-failed and suspended methods are never called.
 */
public class SessionManager {

    private static final String TAG = "CastStandIn";

    private final CastDevice device = new CastDevice("Simulated Chromecast");
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount = 0;

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Connects to the simulated device, as picking it in the route dialog does. The listeners hear
     * starting, then started; a session already running is returned as it is.
     */
    public CastSession startSimulatedSession() {
        if (currentSession == null) {
            CastSession session = new CastSession(device);
            Log.d(TAG, "Session starting on " + device.getFriendlyName());
            for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
                listener.onSessionStarting(session);
            }
            currentSession = session;
            sessionCount++;
            for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
                // IDs count up per manager, e.g. simulated-session-2 for the second session.
                listener.onSessionStarted(session, "simulated-session-" + sessionCount);
            }
        }
        return currentSession;
    }

    /**
     * Ends the current session; the listeners hear ending while it is still connected, then
     * ended. The simulated receiver app closes with the session whatever stopCasting says.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        Log.d(TAG, "Session ending on " + device.getFriendlyName());
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        session.disconnect();
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            // The error passed is always 0 here.
            listener.onSessionEnded(session, 0);
        }
    }
}
