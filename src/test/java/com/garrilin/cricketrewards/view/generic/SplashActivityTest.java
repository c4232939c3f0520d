/*
 * Launches SplashActivity and OnBoardingActivity and reads, through Screens.next, the class name
 * of the activity each one starts. Without a sign-in the launcher goes to onboarding and finishes
 * itself. The SDK-backed test starts a local server and stops it in finally, even when an
 * assertion fails.
 */
package com.garrilin.cricketrewards.view.generic;

import static com.garrilin.cricketrewards.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.Screens;
import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.view.login.LoginActivity;
import com.garrilin.cricketrewards.view.login.SignupActivity;
import com.garrilin.cricketrewards.view.login.SyncLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rewardsserver.RewardsServer;

/** The launcher's routing and the onboarding screen's ways in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Runs the launcher through setup, so its routing has already happened when it is returned.
	 */
	private static SplashActivity launch() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void signedOutUserGoesToOnboarding() {
		SplashActivity splash = launch();
		assertEquals(OnBoardingActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void onboardingOpensSignInSignUpAndSync() {
		// Buttons and screens are paired by index.
		int[] buttons = { R.id.onboarding_sign_in, R.id.onboarding_sign_up, R.id.onboarding_sync };
		Class<?>[] screens = { LoginActivity.class, SignupActivity.class, SyncLoginActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh onboarding screen for each button, so each next reads only the screen that
			// one click started.
			OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
			onboarding.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next(onboarding));
		}
	}

	/** Needs the SDK: the local flag alone is not enough, the SDK must know the user too. */
	@Test
	public void signedInUserGoesToMain() throws Exception {
		RewardsServer server = SdkServer.start();
		try {
			AppPreferences.setBooleanPref("is_local_logged_in", true);
			// With only the local flag set and no SDK user, the launcher still sends the user to
			// onboarding.
			assertEquals(OnBoardingActivity.class.getName(), next(launch()));

			SdkServer.signUp("splash@example.com", "secret123");
			// After signUp the SDK knows the user, and the same launch goes to the main screen.
			assertEquals(Screens.MAIN, next(launch()));
		} finally {
			server.stop();
		}
	}
}
