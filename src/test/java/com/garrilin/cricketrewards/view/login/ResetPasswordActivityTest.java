/*
 * Checks ResetPasswordActivity: the reset button is enabled only for a complete email address, and
 * a reset request against a local server first shows a "Sending…" progress dialog and then the SDK
 * user's last message as a banner. The server stops in finally.
 */
package com.garrilin.cricketrewards.view.login;

import static com.garrilin.cricketrewards.Screens.banner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.util.LoadingIndicator;
import com.obvefen.api.ObveFen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rewardsserver.RewardsServer;
import testsupport.Wait;

/** Password reset. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
	@Test
	public void resetButtonNeedsValidEmail() {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		// "fan@" has no domain, so the button stays off.
		reset.emailField.setText("fan@");
		assertFalse(reset.resetButton.isEnabled());
		reset.emailField.setText("fan@example.com");
		assertTrue(reset.resetButton.isEnabled());
	}

	/** Needs the SDK. */
	@Test
	public void resetSendsTypedEmailAndShowsAnswer() throws Exception {
		RewardsServer server = SdkServer.start();
		try {
			SdkServer.signUp("forgot@example.com", "secret123");
			ObveFen.getInstance().getUser().clear();
			ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
			reset.emailField.setText("forgot@example.com");

			reset.resetButton.performClick();
			// The click stores the typed address in the email field of the activity.
			assertEquals("forgot@example.com", reset.email);
			// The latest dialog is the progress dialog the click opened.
			assertEquals("Sending…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

			Wait.until(() -> banner(reset) != null);
			// The banner text equals the SDK user's last message, and the indicator is hidden
			// again.
			assertEquals(ObveFen.getInstance().getUser().getLastMessage(), banner(reset));
			assertFalse(LoadingIndicator.with(reset).isShowing());
		} finally {
			server.stop();
		}
	}
}
