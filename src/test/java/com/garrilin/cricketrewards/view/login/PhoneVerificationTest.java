/*
 * Covers phone verification: the input rules of SendCodeActivity and VerifyCodeActivity, the text
 * of NewAccountDialogFragment, and a round trip against a local server. The helpers type into a
 * field by id, show the dialog and read its title. In the round trip the six-digit code is
 * captured from standard output. System.out is redirected to a buffer around the send click and
 * restored in finally.
 */
package com.garrilin.cricketrewards.view.login;

import static com.garrilin.cricketrewards.Screens.awaitNext;
import static com.garrilin.cricketrewards.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.Screens;
import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.util.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rewardsserver.RewardsServer;
import testsupport.Wait;

/** Sending the phone number, checking the code, the new-account dialog. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {
	private static void type(android.app.Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void sendNeedsPhoneShapedNumberAndCheckNeedsSixDigits() {
		SendCodeActivity send = Robolectric.buildActivity(SendCodeActivity.class).setup().get();
		Button sendButton = send.findViewById(R.id.send_code_button);
		// "call me" leaves the button off. The dashed "+44-7700-900123" turns it on, so separators
		// are accepted.
		type(send, R.id.send_code_phone, "call me");
		assertFalse(sendButton.isEnabled());
		type(send, R.id.send_code_phone, "+44-7700-900123");
		assertTrue(sendButton.isEnabled());

		VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
		Button checkButton = verify.findViewById(R.id.verify_code_button);
		// The check button needs six digits: five leave it off.
		type(verify, R.id.verify_code_input, "12345");
		assertFalse(checkButton.isEnabled());
		type(verify, R.id.verify_code_input, "123456");
		assertTrue(checkButton.isEnabled());
	}

	/**
	 * Uses the tag the flow itself uses, and idles the looper so the queued show commit runs and
	 * getDialog returns the dialog.
	 */
	private static Dialog showNewAccountDialog(VerifyCodeActivity verify) {
		NewAccountDialogFragment fragment = new NewAccountDialogFragment();
		fragment.show(verify.getSupportFragmentManager(), "new_account_dialog");
		ShadowLooper.idleMainLooper();
		return fragment.getDialog();
	}

	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.new_account_title_textview)).getText().toString();
	}

	@Test
	public void dialogShowsUpdateTextOnceAndGotItOpensMain() {
		VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
		// With the update flag on, the dialog shows the update title and notification instead of
		// the new-account text.
		AppPreferences.setBooleanPref("is_update_phone_number", true);
		Dialog dialog = showNewAccountDialog(verify);
		assertEquals(verify.getString(R.string.update_account_title), title(dialog));
		assertEquals(verify.getString(R.string.update_account_notification),
				((TextView) dialog.findViewById(R.id.new_account_description_textview)).getText().toString());
		// Showing the dialog clears the flag, so the update text appears only once.
		assertFalse(AppPreferences.getBooleanPref("is_update_phone_number"));

		dialog.findViewById(R.id.new_account_got_it_button).performClick();
		// Got it opens the main screen and finishes the verify screen.
		assertEquals(Screens.MAIN, next(verify));
		assertTrue(verify.isFinishing());
	}

	/** Needs the SDK: the code is the one the server replacement writes to its log. */
	@Test
	public void codeTheServerMadeVerifiesThePhone() throws Exception {
		RewardsServer server = SdkServer.start();
		// Kept so that standard output can be restored both after the send and in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try {
			SdkServer.signUp("phone@example.com", "secret123");
			SendCodeActivity send = Robolectric.buildActivity(SendCodeActivity.class).setup().get();
			type(send, R.id.send_code_phone, "+447700900123");
			// Auto-flush pushes each printed line into the buffer at once; capture starts just
			// before the click that makes the server print the code.
			System.setOut(new PrintStream(log, true));
			send.findViewById(R.id.send_code_button).performClick();
			assertEquals(VerifyCodeActivity.class.getName(), awaitNext(send));
			// Restored once the verify screen has started; by then the code has been printed.
			System.setOut(out);
			// Captures the six digits after "code is "; if there is no match, the whole log
			// becomes the failure message.
			Matcher code = Pattern.compile("code is (\\d{6})").matcher(log.toString());
			assertTrue(log.toString(), code.find());

			// A fresh VerifyCodeActivity receives the captured code, as if the user had typed it.
			VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
			type(verify, R.id.verify_code_input, code.group(1));
			verify.findViewById(R.id.verify_code_button).performClick();

			Wait.until(() -> verify.getSupportFragmentManager().findFragmentByTag("new_account_dialog") != null);
			Dialog dialog = ((NewAccountDialogFragment) verify.getSupportFragmentManager().findFragmentByTag("new_account_dialog")).getDialog();
			// In this test, which never sets the update flag, the dialog shows the new-account
			// title.
			assertEquals(verify.getString(R.string.new_account_title), title(dialog));
		} finally {
			System.setOut(out);
			server.stop();
		}
	}
}
