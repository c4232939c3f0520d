/*
 * On a click of the login screen's main submit button, hides the keyboard and starts sign-in with
 * the typed email through the activity's attemptSignIn.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Handle the click of the submit button in a LoginActivity
 */
class LoginSubmitListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginSubmitListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //hide the keyboard
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden by the password field's window token, which works while that
        // field is attached to the window.
        imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 0);

        String email = activity.emailField.getText().toString();
        // Only the email is passed here. Both flags are false, unlike the secondary button (second
        // flag true) and the sync-login screen (third flag true).
        activity.attemptSignIn(email, false, false);
    }
}
