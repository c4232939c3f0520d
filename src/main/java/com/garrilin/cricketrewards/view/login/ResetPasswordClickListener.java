/*
 * Saves the typed email on the activity, asks the session's user to reset the password for it, and
 * shows a "sending" loading indicator. Nothing here hides the indicator again.
 */
package com.garrilin.cricketrewards.view.login;

import android.view.View;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.LoadingIndicator;

/**
 * When clicking the "reset password" button
 */
class ResetPasswordClickListener implements View.OnClickListener {
    final ResetPasswordActivity activity;

    ResetPasswordClickListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The address is kept on the activity, not only passed along, so the activity can refer to
        // the address that was sent.
        activity.email = activity.emailField.getText().toString();
        activity.session.getUser().resetPassword(activity.email);
        LoadingIndicator.with(activity).show(activity.getString(R.string.sending));
    }
}
