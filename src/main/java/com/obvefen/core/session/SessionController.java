/*
 * Builds the session's requests: each method hands JsonController.request an HTTP method, a Kind
 * and a path under :host/api/v1/apps/:appid/, plus a JSON body from body() unless it is a GET.
 * Every answer reaches the one callback given to the constructor, tagged with the Kind, so that
 * callback tells the requests apart.
 */
package com.obvefen.core.session;

import com.obvefen.net.request.RequestKind;

/**
 * The session's requests: its start and the session user's account.
 */
public class SessionController extends JsonController {

    /**
     * The callback gets one of these with each answer, and each method below sends exactly one of
     * them.
     */
    public enum Kind implements RequestKind {
        START,
        USER,
        SIGN_IN,
        SIGN_UP,
        RESET_PASSWORD,
        SEND_CODE,
        VERIFY_CODE,
        UPDATE_USER,
        ACHIEVEMENTS
    }

    public SessionController(final Callback callback) {
        super(callback);
    }

    public void start() {
        request("POST", Kind.START, "session", body("platform", "android"));
    }

    public void fetchUser() {
        request("GET", Kind.USER, "user", null);
    }

    public void signIn(final String email, final String password) {
        request("POST", Kind.SIGN_IN, "users/sign_in", body("email", email, "password", password));
    }

    /**
     * age goes into the body as an Integer, so Gson writes it as a JSON number, not a string.
     */
    public void signUp(final String email, final String password, final int age) {
        request("POST", Kind.SIGN_UP, "users", body("email", email, "password", password, "age", age));
    }

    public void resetPassword(final String email) {
        request("POST", Kind.RESET_PASSWORD, "users/password", body("email", email));
    }

    public void sendCode(final String phone) {
        request("POST", Kind.SEND_CODE, "user/phone", body("phone", phone));
    }

    public void verifyCode(final String code) {
        request("POST", Kind.VERIFY_CODE, "user/phone/verify", body("code", code));
    }

    /**
     * Same path as fetchUser; only the method, PUT rather than GET, and the body differ.
     */
    public void updateUsername(final String username) {
        request("PUT", Kind.UPDATE_USER, "user", body("username", username));
    }

    public void fetchAchievements() {
        request("GET", Kind.ACHIEVEMENTS, "user/achievements", null);
    }
}
