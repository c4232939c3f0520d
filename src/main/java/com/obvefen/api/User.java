package com.obvefen.api;

/**
 * SKELETON (contract only). The session's user. Answers that change it are dispatched through
 * onUserUpdated; refusals through onSessionFailed with ObveFen.getLastError().
 */
public class User {
    public boolean isRegistered() { return false; }
    public boolean isPhoneVerified() { return false; }
    public String getEmail() { return null; }
    public String getUsername() { return null; }
    public String getPhone() { return null; }
    public int getPoints() { return 0; }
    public int getUnclaimedAchievementCount() { return 0; }
    /** The message of the last answered user request (e.g. the reset answer). */
    public String getLastMessage() { return null; }
    public void signIn(final String email, final String password) { }
    public void signUp(final String email, final String password, final int age) { }
    public void resetPassword(final String email) { }
    public void sendPhoneNumberForSMSVerification(final String phoneNumber) { }
    public void verifyCodeForSMSVerification(final String code) { }
    public void updateUsername(final String username) { }
    /** Fetches the user again. */
    public void refresh() { }
    /** Signs out locally. */
    public void clear() { }
}
