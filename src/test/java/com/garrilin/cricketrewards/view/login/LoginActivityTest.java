/*
 * Drives LoginActivity: the rule for enabling the sign-in button, the forgot-password link, and
 * two sign-ins against a local rewards server. open fills both fields after setup. Screens.next
 * reads a screen started at once, awaitNext waits for one, and a non-null banner marks the
 * dropdown as shown. Each server test stops the server in finally.
 */
package com.garrilin.cricketrewards.view.login;

import static com.garrilin.cricketrewards.Screens.awaitNext;
import static com.garrilin.cricketrewards.Screens.banner;
import static com.garrilin.cricketrewards.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.Screens;
import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.util.LoadingIndicator;
import com.obvefen.api.ObveFen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rewardsserver.RewardsServer;
import testsupport.Wait;

/** Signing in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * The fields are filled only after setup, so their text watchers see the change as typed
	 * input.
	 */
	static LoginActivity open(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.emailField.setText(email);
		login.passwordField.setText(password);
		return login;
	}

	@Test
	public void signInButtonNeedsEmailAndSixCharacterPassword() {
		// Traced through: both empty, off; an email with the 5-character "12345", off; the
		// 6-character "123456", on; an empty email with 7 characters, off. Both an email and at
		// least six characters are needed.
		LoginActivity login = open("", "");
		assertFalse(login.signInButton.isEnabled());
		login.emailField.setText("fan@example.com");
		login.passwordField.setText("12345");
		assertFalse(login.signInButton.isEnabled());
		login.passwordField.setText("123456");
		assertTrue(login.signInButton.isEnabled());
		login.emailField.setText("");
		login.passwordField.setText("1234567");
		assertFalse(login.signInButton.isEnabled());
	}

	@Test
	public void forgotPasswordOpensReset() {
		LoginActivity login = open("", "");
		login.findViewById(R.id.login_forgot_password).performClick();
		assertEquals(ResetPasswordActivity.class.getName(), next(login));
	}

	/** Needs the SDK. Signing in again as the user already signed in gives an unchanged answer. */
	@Test
	public void repeatSignInReachesMain() throws Exception {
		RewardsServer server = SdkServer.start();
		try {
			SdkServer.signUp("login@example.com", "secret123");
			// Gives the SDK user a username and waits until the change is held locally, before
			// signing in again with the same credentials.
			ObveFen.getInstance().getUser().updateUsername("login");
			Wait.until(() -> "login".equals(ObveFen.getInstance().getUser().getUsername()));

			LoginActivity login = open("login@example.com", "secret123");
			login.signInButton.performClick();

			assertEquals(Screens.MAIN, awaitNext(login));
			// A successful sign-in also sets the app's own sign-in flag.
			assertTrue(AppPreferences.getBooleanPref("is_local_logged_in"));
		} finally {
			server.stop();
		}
	}

	/** Needs the SDK. */
	@Test
	public void wrongPasswordShowsBanner() throws Exception {
		RewardsServer server = SdkServer.start();
		try {
			SdkServer.signUp("wrong@example.com", "secret123");
			// Clears the SDK's user after signUp, so this sign-in does not repeat the current
			// user's.
			ObveFen.getInstance().getUser().clear();

			LoginActivity login = open("wrong@example.com", "secret999");
			// The secondary sign-in button starts the same request.
			login.findViewById(R.id.login_sign_in_secondary).performClick();
			// The loading indicator shows as soon as the click is made.
			assertTrue(LoadingIndicator.with(login).isShowing());

			Wait.until(() -> banner(login) != null);
			// The banner shows the SDK's last error message; the indicator is hidden again and no
			// next screen was started.
			assertEquals(ObveFen.getInstance().getLastError().getMessage(), banner(login));
			assertFalse(LoadingIndicator.with(login).isShowing());
			assertNull(next(login));
		} finally {
			server.stop();
		}
	}
}
