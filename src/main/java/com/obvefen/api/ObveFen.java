package com.obvefen.api;

import android.content.Context;

import com.obvefen.api.ext.ObveFenExtension;
import com.obvefen.api.message.MessageManager;

/**
 * SKELETON (contract only; the SDK api issue fills the bodies).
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

    /** Starts the session: asks the server, then STARTED_ONLINE or STARTED_OFFLINE, dispatched. */
    public void startSession(final Context context) {
    }

    public State getSessionState() {
        return State.NOT_STARTED;
    }

    public User getUser() {
        return null;
    }

    public ObveFenExtension getExtension() {
        return null;
    }

    public MessageManager getMessageManager() {
        return null;
    }

    /** The error of the last refused request (the one onSessionFailed told of), or null. */
    public ObveFenError getLastError() {
        return null;
    }

    /** Fetches the achievements again; the user update is dispatched if it changed. */
    public void updateAchievementsList() {
    }
}
