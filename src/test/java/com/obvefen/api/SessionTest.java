/*
 * Runs the SDK session against the local rewards server through SessionTestBase's helpers:
 * startOnline, signUp, await for a count of named events such as a state, a refusal with its HTTP
 * status or a user update, and count. Each test drives one flow: starting, signing up and in,
 * password reset, restart with the daily bonus, a token the server doesn't know, and phone
 * verification. After waiting for the expected event, each test checks the session's state, user
 * or last error.
 */
package com.obvefen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardsserver.RewardsServer;
import testsupport.SessionTestBase;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SessionTestBase {

    @Test
    public void startsOnlineWithTheServersPathsAndOfflineWhenItCantBeReached() {
        startOnline();
        assertEquals(ObveFen.State.STARTED_ONLINE, session.getSessionState());
        assertTrue(session.getExtension().getInternalAppPaths().get("earn").startsWith(server.url()));
        assertFalse(session.getUser().isRegistered());

        // Port 1 gives an unreachable host, so this start ends STARTED_OFFLINE; the two STARTING
        // states are the online start and this one.
        session.setHost("http://127.0.0.1:1");
        session.startSession(RuntimeEnvironment.getApplication());
        await("state STARTED_OFFLINE", 1);
        assertEquals(ObveFen.State.STARTED_OFFLINE, session.getSessionState());
        assertEquals(2, count("state STARTING"));
    }

    @Test
    public void signsUpThenInAndRefusesAWrongPassword() {
        startOnline();
        signUp("Ann@example.com");
        User user = session.getUser();
        assertTrue(user.isRegistered());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals(1, user.getUnclaimedAchievementCount());
        await("achievement welcome", 1);

        // A second sign-up with the same address is refused with 409; clear then signs the user
        // out locally.
        session.getUser().signUp("ann@example.com", "secret2", 30);
        await("failed 409", 1);
        user.clear();
        assertFalse(user.isRegistered());

        user.signIn("ann@example.com", "wrong-password");
        await("failed 401", 1);
        assertEquals("invalid_credentials", session.getLastError().getCode());
        assertFalse(user.isRegistered());

        user.signIn("ann@example.com", "secret1");
        // The successful sign-in is the second user update, after the one from sign-up.
        await("user", 2);
        assertTrue(user.isRegistered());
    }

    @Test
    public void userUpdatesAreToldOnlyWhenTheUserChanges() {
        startOnline();
        signUp("bo@example.com");
        // The same user again changes nothing; the reset's answer then changes the last message.
        session.getUser().refresh();
        session.getUser().resetPassword("bo@example.com");
        await("user", 2);
        assertTrue(session.getUser().getLastMessage().contains("bo@example.com"));

        session.getUser().resetPassword("nobody@example.com");
        await("failed 404", 1);
        // The unknown address is refused with 404 and sends no user update, so the count stays at
        // the two seen before.
        assertEquals(2, count("user"));
    }

    @Test
    public void aRestartKeepsTheUserAndGrantsTheDailyBonusOnce() {
        startOnline();
        signUp("cy@example.com");
        session.startSession(RuntimeEnvironment.getApplication());
        await("state STARTED_ONLINE", 2);
        assertTrue(session.getUser().isRegistered());
        // The restart grants ten bonus points, and a further user update carries them to the user;
        // once the bonus is reset to zero, the third start grants none.
        assertEquals(10, session.getExtension().getBonusPoints());
        await("user", 2);
        assertEquals(10, session.getUser().getPoints());

        session.getExtension().setBonusPoints(0);
        session.startSession(RuntimeEnvironment.getApplication());
        await("state STARTED_ONLINE", 3);
        assertEquals(0, session.getExtension().getBonusPoints());
    }

    @Test
    public void aTokenTheServerDoesNotKnowSignsTheUserOut() throws Exception {
        startOnline();
        signUp("di@example.com");
        server.stop();
        // A fresh server on a new port holds no record of the stored token, so the restart is
        // refused with 401 and the user is signed out, the second user update.
        server = RewardsServer.start(0);
        session.setHost(server.url());
        session.startSession(RuntimeEnvironment.getApplication());
        await("failed 401", 1);
        assertFalse(session.getUser().isRegistered());
        assertEquals(2, count("user"));
    }

    @Test
    public void verifiesThePhoneWithTheCodeTheServerSent() {
        startOnline();
        signUp("ed@example.com");
        User user = session.getUser();
        // A two-digit number is refused with 422.
        user.sendPhoneNumberForSMSVerification("12");
        await("failed 422", 1);

        // The server prints the SMS text to standard output, so output is captured to read the
        // six-digit code; finally restores the stream even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            user.sendPhoneNumberForSMSVerification("+44 7700 900123");
            await("user", 2);
        } finally {
            System.setOut(out);
        }
        Matcher sms = Pattern.compile("code is (\\d{6})").matcher(log.toString());
        assertTrue(sms.find());
        String code = sms.group(1);

        // Picks whichever of two six-digit values differs from the code sent, so the attempt is
        // always wrong.
        user.verifyCodeForSMSVerification(code.equals("111111") ? "222222" : "111111");
        await("failed 422", 2);
        assertEquals("invalid_code", session.getLastError().getCode());
        assertFalse(user.isPhoneVerified());

        user.verifyCodeForSMSVerification(code);
        await("user", 3);
        assertTrue(user.isPhoneVerified());
        // The phone is stored in the form +447700900123, without spaces.
        assertEquals("+447700900123", user.getPhone());
    }
}
