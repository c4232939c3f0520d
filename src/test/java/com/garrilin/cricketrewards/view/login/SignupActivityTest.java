/*
 * Checks SignupActivity. With every other field empty, the terms check box alone turns the sign-up
 * button on and off. Focusing the age field opens a number picker whose choice is written back to
 * the field. A complete sign-up against a local server leads to SendCodeActivity with the SDK user
 * registered.
 */
package com.garrilin.cricketrewards.view.login;

import static com.garrilin.cricketrewards.Screens.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.SdkServer;
import com.obvefen.api.ObveFen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rewardsserver.RewardsServer;

/** Signing up. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
	private static SignupActivity open() {
		return Robolectric.buildActivity(SignupActivity.class).setup().get();
	}

	@Test
	public void termsCheckTurnsSignUpOnAndOff() {
		SignupActivity signup = open();
		CheckBox terms = signup.findViewById(R.id.signup_terms);
		// Unchecked terms keep the button off even on a fresh screen.
		assertFalse(signup.signupButton.isEnabled());
		terms.setChecked(true);
		assertTrue(signup.signupButton.isEnabled());
		terms.setChecked(false);
		assertFalse(signup.signupButton.isEnabled());
	}

	/** An empty field opens the picker on its lowest value. */
	@Test
	public void ageFieldTakesTheNumberPicked() {
		SignupActivity signup = open();
		// Focus alone opens the picker; idling the looper runs the queued show so the fragment can
		// be found by its tag.
		signup.ageField.requestFocus();
		ShadowLooper.idleMainLooper();

		DialogFragment picker = (DialogFragment) signup.getSupportFragmentManager().findFragmentByTag("number_picker_dialog");
		AlertDialog dialog = (AlertDialog) picker.getDialog();
		// The dialog's content view is the NumberPicker itself.
		NumberPicker numbers = (NumberPicker) shadowOf(dialog).getView();
		assertEquals(1, numbers.getValue());
		numbers.setValue(25);
		// The positive button writes the picked value back to the age field; idling runs the
		// dismissal before the field is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("25", signup.ageField.getText().toString());
	}

	/** Needs the SDK. */
	@Test
	public void signUpRegistersAndGoesToSendCode() throws Exception {
		RewardsServer server = SdkServer.start();
		try {
			SignupActivity signup = open();
			signup.emailField.setText("new@example.com");
			signup.passwordField.setText("secret123");
			// Every field is filled and the terms box is ticked, so the button is on when it is
			// clicked.
			signup.ageField.setText("25");
			((CheckBox) signup.findViewById(R.id.signup_terms)).setChecked(true);
			signup.signupButton.performClick();

			// awaitNext waits for SendCodeActivity, which is started only after the server
			// answers; the SDK user is then registered.
			assertEquals(SendCodeActivity.class.getName(), awaitNext(signup));
			assertTrue(ObveFen.getInstance().getUser().isRegistered());
		} finally {
			server.stop();
		}
	}
}
