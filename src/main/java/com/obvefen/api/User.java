package com.obvefen.api;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obvefen.core.session.SessionController;
import com.obvefen.core.session.SessionEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The session's user: the server's user object and the token of a signed-in user, both kept in the
 * SDK's preferences. Answers to its requests, and refreshes that change it, are dispatched through
 * onUserUpdated (and each newly unclaimed achievement through onUnclaimedAchievement); refusals
 * through onSessionFailed with ObveFen.getLastError().
 */
public class User {

    private static final Gson GSON = new Gson();

    private Map<String, Object> data = new LinkedHashMap<String, Object>();
    private String lastMessage;

    User() {
    }

    public boolean isRegistered() {
        return ObveFen.getInstance().getAuthToken() != null && data.get("email") != null;
    }

    public boolean isPhoneVerified() {
        return Boolean.TRUE.equals(data.get("phone_verified"));
    }

    public String getEmail() {
        return text("email");
    }

    public String getUsername() {
        return text("username");
    }

    public String getPhone() {
        return text("phone");
    }

    public int getPoints() {
        return data.get("points") instanceof Number ? ((Number) data.get("points")).intValue() : 0;
    }

    public int getUnclaimedAchievementCount() {
        return unclaimed(data).size();
    }

    /** The message of the last answered user request (e.g. the reset answer). */
    public String getLastMessage() {
        return lastMessage;
    }

    public void signIn(final String email, final String password) {
        ObveFen.getInstance().controller().signIn(email, password);
    }

    public void signUp(final String email, final String password, final int age) {
        ObveFen.getInstance().controller().signUp(email, password, age);
    }

    public void resetPassword(final String email) {
        lastMessage = null;
        ObveFen.getInstance().controller().resetPassword(email);
    }

    /** The server sends a 6-digit code by SMS to the number, sent as given. */
    public void sendPhoneNumberForSMSVerification(final String phoneNumber) {
        lastMessage = null;
        ObveFen.getInstance().controller().sendCode(phoneNumber);
    }

    public void verifyCodeForSMSVerification(final String code) {
        lastMessage = null;
        ObveFen.getInstance().controller().verifyCode(code);
    }

    public void updateUsername(final String username) {
        ObveFen.getInstance().controller().updateUsername(username);
    }

    /** Fetches the signed-in user again. */
    public void refresh() {
        if (ObveFen.getInstance().getAuthToken() != null) {
            ObveFen.getInstance().controller().fetchUser();
        }
    }

    /** Signs out locally: the token and the user are forgotten. Nothing is dispatched. */
    public void clear() {
        ObveFen.getInstance().setAuthToken(null);
        data = new LinkedHashMap<String, Object>();
        lastMessage = null;
        save();
    }

    /** Loads the user kept from the last run. */
    void load() {
        final SharedPreferences preferences = ObveFen.getInstance().preferences();
        lastMessage = null;
        data = new LinkedHashMap<String, Object>();
        ObveFen.getInstance().setAuthToken(preferences == null ? null : preferences.getString("token", null));
        if (preferences != null) {
            try {
                final Map<String, Object> kept = GSON.fromJson(preferences.getString("user", "{}"),
                        new TypeToken<Map<String, Object>>() { }.getType());
                if (kept != null) {
                    data = kept;
                }
            } catch (final JsonParseException e) {
                // a damaged copy is dropped; the next fetch replaces it
            }
        }
    }

    @SuppressWarnings("unchecked")
    void onAnswer(final SessionController.Kind kind, final int status, final Map<String, Object> answer, final ObveFenError error) {
        final ObveFen session = ObveFen.getInstance();
        final String token = session.getAuthToken();
        if (token == null && kind != SessionController.Kind.SIGN_IN && kind != SessionController.Kind.SIGN_UP
                && kind != SessionController.Kind.RESET_PASSWORD) {
            return; // answered after the user was cleared
        }
        if (error != null) {
            // A signed-in user's token the server no longer knows: signed out there, so here too.
            if (status == 401 && token != null && kind != SessionController.Kind.SIGN_IN && kind != SessionController.Kind.SIGN_UP) {
                clear();
                SessionEvents.userUpdated(this);
            }
            SessionEvents.failed(status, error);
            return;
        }
        final Map<String, Object> before = data;
        final String messageBefore = lastMessage;
        data = new LinkedHashMap<String, Object>(data);
        if (answer.get("token") instanceof String) {
            session.setAuthToken((String) answer.get("token"));
        }
        if (answer.get("user") instanceof Map) {
            data = new LinkedHashMap<String, Object>((Map<String, Object>) answer.get("user"));
        }
        if (answer.get("achievements") instanceof List) {
            data.put("achievements", answer.get("achievements"));
        }
        if (answer.get("message") instanceof String) {
            lastMessage = (String) answer.get("message");
        }
        save();
        // A request a screen waits on is always answered; a refresh only when it changed something.
        if (kind != SessionController.Kind.USER && kind != SessionController.Kind.ACHIEVEMENTS
                || !data.equals(before) || !equal(token, session.getAuthToken()) || !equal(messageBefore, lastMessage)) {
            SessionEvents.userUpdated(this);
        }
        final List<Object> known = new ArrayList<Object>();
        for (final Map<String, Object> achievement : unclaimed(before)) {
            known.add(achievement.get("id"));
        }
        for (final Map<String, Object> achievement : unclaimed(data)) {
            if (!known.contains(achievement.get("id"))) {
                SessionEvents.unclaimedAchievement(new AchievementData(achievement));
            }
        }
    }

    private void save() {
        final SharedPreferences preferences = ObveFen.getInstance().preferences();
        if (preferences != null) {
            preferences.edit().putString("token", ObveFen.getInstance().getAuthToken()).putString("user", GSON.toJson(data)).apply();
        }
    }

    private String text(final String key) {
        return data.get(key) == null ? null : data.get(key).toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> unclaimed(final Map<String, Object> user) {
        final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        if (user.get("achievements") instanceof List) {
            for (final Object item : (List<Object>) user.get("achievements")) {
                if (item instanceof Map && !Boolean.TRUE.equals(((Map<String, Object>) item).get("claimed"))) {
                    found.add((Map<String, Object>) item);
                }
            }
        }
        return found;
    }

    private static boolean equal(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
