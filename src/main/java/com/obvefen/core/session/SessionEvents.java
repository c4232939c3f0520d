package com.obvefen.core.session;

import android.os.Handler;
import android.os.Looper;

import com.obvefen.api.AchievementData;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.api.SessionListener;
import com.obvefen.api.User;
import com.obvefen.core.listener.SessionEventNotifier;
import com.obvefen.core.listener.SessionListenerRegistry;

/**
 * Dispatches the session's events to its listeners (registered ones and tracked activities) on the
 * main thread, and keeps the error of the last refused request.
 */
public final class SessionEvents {

    private interface Event {
        void send(SessionListener listener, ObveFen session);
    }

    private static final SessionListenerRegistry REGISTRY = new SessionListenerRegistry();
    private static volatile ObveFenError lastError;

    private SessionEvents() {
    }

    public static SessionListenerRegistry getRegistry() {
        return REGISTRY;
    }

    public static ObveFenError getLastError() {
        return lastError;
    }

    public static void stateChanged(final ObveFen.State state) {
        dispatch("onSessionStateChanged", state.name(), (listener, session) -> listener.onSessionStateChanged(session, state));
    }

    /** Keeps the error, then tells of the refusal with its HTTP status (0 when no answer came). */
    public static void failed(final int status, final ObveFenError error) {
        lastError = error;
        dispatch("onSessionFailed", status + " " + error.getMessage(), (listener, session) -> listener.onSessionFailed(session, status));
    }

    public static void userUpdated(final User user) {
        dispatch("onUserUpdated", String.valueOf(user.getEmail()), (listener, session) -> listener.onUserUpdated(session, user));
    }

    public static void unclaimedAchievement(final AchievementData achievement) {
        dispatch("onUnclaimedAchievement", achievement.getId(),
                (listener, session) -> listener.onUnclaimedAchievement(session, achievement));
    }

    /** before runs just ahead of each listener's call, so each one sees the answer it is told of. */
    public static void placesUpdated(final Runnable before) {
        dispatch("onMPlacesUpdated", "", (listener, session) -> {
            before.run();
            listener.onMPlacesUpdated(session);
        });
    }

    public static void portalUpdated() {
        dispatch("onPortalUpdated", "", (listener, session) -> listener.onPortalUpdated(session));
    }

    private static void dispatch(final String name, final String description, final Event event) {
        REGISTRY.dispatchSessionEvent(new Handler(Looper.getMainLooper()), new SessionEventNotifier(name) {
            @Override
            public String describe() {
                return description;
            }

            @Override
            public void notifySession(final SessionListener sessionListener) {
                event.send(sessionListener, ObveFen.getInstance());
            }
        });
    }
}
