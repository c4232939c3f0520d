/*
 * Opens ResetPasswordActivity from the login screen when the forgot-password link is clicked.
 * LoginActivity is not finished, so back returns to it.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Intent;
import android.view.View;

/**
 * When clicking the "forgot password" link
 */
class ForgotPasswordListener implements View.OnClickListener {
    final LoginActivity activity;

    ForgotPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ResetPasswordActivity.class));
    }
}
