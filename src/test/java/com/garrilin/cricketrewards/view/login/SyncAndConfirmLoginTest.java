/*
 * Drives the sync sign-in and username confirmation screens under Robolectric. The first test
 * builds both screens without the SDK server and checks only how their check controls turn the
 * submit buttons on and off. The other two start the local rewards server through SdkServer,
 * create an account, clear the signed-in user, then sign in again through a screen. They assert
 * which activity that screen starts next and what preferences or username it leaves behind.
 */
package com.garrilin.cricketrewards.view.login;

import static com.garrilin.cricketrewards.Screens.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.Screens;
import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rewardsserver.RewardsServer;

/** Sync sign-in and confirming a username. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndConfirmLoginTest {
	@Test
	public void checksTurnSubmitOnAndOff() {
		// No server is started here, so only the check control's effect on the button is tested,
		// not a sign-in.
		SyncLoginActivity sync = Robolectric.buildActivity(SyncLoginActivity.class).setup().get();
		CompoundButton check = sync.findViewById(R.id.sync_login_check);
		check.setChecked(true);
		assertTrue(sync.signInButton.isEnabled());
		check.setChecked(false);
		assertFalse(sync.signInButton.isEnabled());

		ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class).setup().get();
		CompoundButton toggle = confirm.findViewById(R.id.confirm_login_toggle);
		// The confirm screen starts with submit off; only checking its toggle turns it on.
		assertFalse(confirm.submitButton.isEnabled());
		toggle.setChecked(true);
		assertTrue(confirm.submitButton.isEnabled());
	}

	/** Needs the SDK. */
	@Test
	public void syncSignInGoesOnToUpdateThePhone() throws Exception {
		RewardsServer server = SdkServer.start();
		try {
			SdkServer.signUp("moving@example.com", "secret123");
			// Clearing the local user leaves the account on the server, so the screen below signs
			// in to an existing account that the SDK no longer holds.
			ObveFen.getInstance().getUser().clear();
			SyncLoginActivity sync = Robolectric.buildActivity(SyncLoginActivity.class).setup().get();
			sync.emailText.setText("moving@example.com");
			sync.passwordField.setText("secret123");
			((CompoundButton) sync.findViewById(R.id.sync_login_check)).setChecked(true);
			sync.signInButton.performClick();

			// The sign-in answer arrives asynchronously, so awaitNext polls until the screen has
			// started its next activity.
			assertEquals(SendCodeActivity.class.getName(), awaitNext(sync));
			assertTrue(AppPreferences.getBooleanPref("is_update_phone_number"));
		} finally {
			// Stopping in finally frees the server's port even when an assertion fails.
			server.stop();
		}
	}

	/** Needs the SDK. A new account has no username, so signing in with it confirms one. */
	@Test
	public void signInWithoutUsernameConfirmsTheTypedOne() throws Exception {
		RewardsServer server = SdkServer.start();
		try {
			SdkServer.signUp("named@example.com", "secret123");
			ObveFen.getInstance().getUser().clear();
			LoginActivity login = LoginActivityTest.open("named@example.com", "secret123");
			login.signInButton.performClick();
			assertEquals(ConfirmLoginActivity.class.getName(), awaitNext(login));

			// The confirm screen is built from the very intent the login screen started, so it
			// gets any extras that intent carries.
			ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
			confirm.inputField.setText("captain");
			((CompoundButton) confirm.findViewById(R.id.confirm_login_toggle)).setChecked(true);
			confirm.submitButton.performClick();

			// Submitting a checked, typed username ends on the main screen.
			assertEquals(Screens.MAIN, awaitNext(confirm));
			assertEquals("captain", ObveFen.getInstance().getUser().getUsername());
			assertTrue(AppPreferences.getBooleanPref("is_local_logged_in"));
		} finally {
			server.stop();
		}
	}
}
