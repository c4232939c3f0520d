package com.obvefen.api;

/**
 * Receives the session's events. Activities that implement it are told as well while the
 * ActivityTracker holds them.
 */
public interface SessionListener {
    void onSessionStateChanged(ObveFen sessionInstance, ObveFen.State state);
    void onSessionFailed(ObveFen sessionInstance, int errorCode);
    void onUserUpdated(ObveFen sessionInstance, User user);
    void onUnclaimedAchievement(ObveFen sessionInstance, AchievementData achievement);
    void onMPlacesUpdated(ObveFen sessionInstance);
    void onPortalUpdated(ObveFen sessionInstance);
}
