/*
 * Handles the login screen's secondary submit button like the main one. It hides the keyboard,
 * then calls attemptSignIn with the typed email.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Handle the click of the secondary "submit" button in a LoginActivity
 */
class LoginSubmitSecondaryListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginSubmitSecondaryListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //hide the keyboard
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 0);

        String email = activity.emailField.getText().toString();
        // The second flag is true here, which is the only difference from LoginSubmitListener; the
        // email is passed untrimmed and possibly empty.
        activity.attemptSignIn(email, true, false);
    }
}
