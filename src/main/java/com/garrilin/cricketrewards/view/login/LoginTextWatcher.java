/*
 * Recomputes the sign-in button state on each edit of the watched field. The button is enabled
 * with white text only when the activity accepts the new text as a valid password and the email
 * field is non-empty; otherwise it is disabled and grey.
 */
package com.garrilin.cricketrewards.view.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.garrilin.cricketrewards.R;

/**
 * Enables the sign-in button when the password is valid and the email is filled in
 */
class LoginTextWatcher implements TextWatcher {
    final LoginActivity activity;

    LoginTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // sequence is tested as the password while the email is read from emailField, so if this
        // watcher sits only on the password field, clearing the email afterwards leaves the button
        // enabled until the next password edit.
        if (activity.isValidPassword(sequence) && !activity.emailField.getText().toString().isEmpty()) {
            activity.signInButton.setEnabled(true);
            activity.signInButton.setTextColor(activity.getResources().getColor(R.color.base_white));
        } else {
            activity.signInButton.setEnabled(false);
            activity.signInButton.setTextColor(activity.getResources().getColor(R.color.base_grey));
        }
    }

    @Override
    public void afterTextChanged(Editable editText) {
    }
}
