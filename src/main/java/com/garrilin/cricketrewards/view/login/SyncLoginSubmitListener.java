/*
 * On a click of the sync-login submit button, hides the keyboard and starts sign-in through the
 * activity's attemptSignIn. The email is read from emailText.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Handle the click of the submit button in a SyncLoginActivity
 */
class SyncLoginSubmitListener implements View.OnClickListener {
    final SyncLoginActivity activity;

    SyncLoginSubmitListener(SyncLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //hide the keyboard
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 0);

        String email = activity.emailText.getText().toString();
        // The third flag is true only on this screen, while the login screen passes false for it;
        // the email goes through untrimmed and possibly empty.
        activity.attemptSignIn(email, false, true);
    }
}
