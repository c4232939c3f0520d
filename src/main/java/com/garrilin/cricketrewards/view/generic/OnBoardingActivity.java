/*
 * Starts the screen matching the tapped button. onCreate sends the clicks of all three buttons to
 * the activity itself, and onClick picks the screen by the clicked view's id. The activity does
 * not finish, so pressing back on the opened screen returns here.
 */
package com.garrilin.cricketrewards.view.generic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.view.login.LoginActivity;
import com.garrilin.cricketrewards.view.login.SignupActivity;
import com.garrilin.cricketrewards.view.login.SyncLoginActivity;

/**
 * The first screen of a signed-out user: sign in, sign up, or move an account to this phone.
 */
public class OnBoardingActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);
		findViewById(R.id.onboarding_sign_in).setOnClickListener(this);
		findViewById(R.id.onboarding_sign_up).setOnClickListener(this);
		findViewById(R.id.onboarding_sync).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.onboarding_sign_in) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (v.getId() == R.id.onboarding_sign_up) {
			startActivity(new Intent(this, SignupActivity.class));
		} else {
			// Every id other than the two above lands here, and of the three views given this
			// listener that is only the sync button.
			startActivity(new Intent(this, SyncLoginActivity.class));
		}
	}
}
