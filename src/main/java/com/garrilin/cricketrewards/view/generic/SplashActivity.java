package com.garrilin.cricketrewards.view.generic;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. A user signed in on this phone whom the SDK also knows goes to the main screen,
 * anyone else to onboarding.
 */
public class SplashActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (needsSetup)
			setup();
		
		boolean signedIn = loggedIn && session.getUser().isRegistered();
		// The extras it was started with (a tapped push message) go on to the screen it opens.
		startActivity(new Intent(this, signedIn ? MainActivity.class : OnBoardingActivity.class).putExtras(getIntent()));
		finish();
	}
}
