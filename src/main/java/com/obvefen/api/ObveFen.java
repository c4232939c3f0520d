package com.obvefen.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvefen.api.ext.ObveFenExtension;
import com.obvefen.api.message.MessageManager;
import com.obvefen.core.session.SessionController;
import com.obvefen.core.session.SessionEvents;
import com.obvefen.net.request.RequestKind;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session with the rewards server: its state, its user, the extension with the places requests
 * and the portal's state, and the message manager. Its events reach the session listeners through
 * SessionListenerRegistry (see SessionEvents), on the main thread.
 */
public class ObveFen {

    public enum State {
        NOT_STARTED,
        STARTING,
        STARTED_ONLINE,
        STARTED_OFFLINE
    }

    public enum ActivityType {
        EARN,
        ACHIEVEMENTS,
        REWARDS,
        REFER
    }

    private static final ObveFen INSTANCE = new ObveFen();

    private Context context;
    private String host = "http://localhost:8080";
    private String appId = "";
    private String authToken;
    private State state = State.NOT_STARTED;
    private final User user = new User();
    private final ObveFenExtension extension = new ObveFenExtension();
    private final MessageManager messageManager = new MessageManager();
    private SessionController controller;

    public static ObveFen getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and reads the settings from the manifest's meta-data. */
    public void setApplicationContext(final Context context) {
        final Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Once per application: its settings are read and its activities tracked, and a host set
        // since with setHost stays.
        if (application != this.context) {
            try {
                final android.os.Bundle meta = application.getPackageManager().getApplicationInfo(
                        application.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
                if (meta != null && meta.get("com.obvefen.host") != null) {
                    host = String.valueOf(meta.get("com.obvefen.host"));
                }
                if (meta != null && meta.get("com.obvefen.app_id") != null) {
                    appId = String.valueOf(meta.get("com.obvefen.app_id"));
                }
            } catch (final android.content.pm.PackageManager.NameNotFoundException e) {
                // No settings: the defaults stay.
            }
            if (application instanceof android.app.Application) {
                ((android.app.Application) application).registerActivityLifecycleCallbacks(new com.obvefen.core.ActivityTracker());
            }
        }
        this.context = application;
    }

    public Context getApplicationContext() {
        return context;
    }

    /** The rewards server, e.g. http://127.0.0.1:8080 (meta-data com.obvefen.host). */
    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    /** meta-data com.obvefen.app_id. */
    public String getAppId() {
        return appId;
    }

    /** The signed-in user's token, sent by ServiceController, or null. */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Starts the session: the user kept from the last run is loaded, then the server is asked.
     * STARTING, then STARTED_ONLINE (or STARTED_OFFLINE when the server can't be reached or refuses)
     * is dispatched; online, a signed-in user is fetched again.
     */
    public void startSession(final Context context) {
        if (this.context == null) {
            setApplicationContext(context);
        }
        user.load();
        setState(State.STARTING);
        controller().start();
    }

    public State getSessionState() {
        return state;
    }

    public User getUser() {
        return user;
    }

    public ObveFenExtension getExtension() {
        return extension;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /** The error of the last refused request (the one onSessionFailed told of), or null. */
    public ObveFenError getLastError() {
        return SessionEvents.getLastError();
    }

    /** Fetches the signed-in user's achievements again; the user update is dispatched if it changed. */
    public void updateAchievementsList() {
        if (authToken != null) {
            controller().fetchAchievements();
        }
    }

    void setAuthToken(final String authToken) {
        this.authToken = authToken;
    }

    /** The SDK's own preferences, or null before the session has a context. */
    SharedPreferences preferences() {
        return context == null ? null : context.getSharedPreferences("com.obvefen", Context.MODE_PRIVATE);
    }

    synchronized SessionController controller() {
        if (controller == null) {
            controller = new SessionController(this::onAnswer);
        }
        return controller;
    }

    private void onAnswer(final RequestKind kind, final int status, final Map<String, Object> answer, final ObveFenError error) {
        if (kind != SessionController.Kind.START) {
            user.onAnswer((SessionController.Kind) kind, status, answer, error);
        } else if (error != null) {
            if (status != 0) {
                SessionEvents.failed(status, error);
            }
            setState(State.STARTED_OFFLINE);
        } else {
            final Map<String, String> paths = new LinkedHashMap<String, String>();
            if (answer.get("internal_app_paths") instanceof Map) {
                for (final Map.Entry<?, ?> path : ((Map<?, ?>) answer.get("internal_app_paths")).entrySet()) {
                    paths.put(String.valueOf(path.getKey()), String.valueOf(path.getValue()));
                }
            }
            extension.setInternalAppPaths(paths);
            if (answer.get("bonus_points") instanceof Number && ((Number) answer.get("bonus_points")).intValue() > 0) {
                extension.setBonusPoints(((Number) answer.get("bonus_points")).intValue());
            }
            setState(State.STARTED_ONLINE);
            if (authToken != null) {
                user.refresh();
            }
        }
    }

    private void setState(final State state) {
        if (this.state != state) {
            this.state = state;
            SessionEvents.stateChanged(state);
        }
    }
}
