/*
 * Enables the reset button with white text whenever the activity's isValidEmail accepts the
 * field's text, and disables it with grey text otherwise. It re-checks on every edit.
 */
package com.garrilin.cricketrewards.view.login;

import android.text.Editable;
import android.text.TextWatcher;

import com.garrilin.cricketrewards.R;

/**
 * Enables the reset button when the entered email is valid
 */
class ResetPasswordTextWatcher implements TextWatcher {
    final ResetPasswordActivity activity;

    ResetPasswordTextWatcher(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // sequence is the whole text after the change, not just the typed characters, so deleting
        // one character from a valid address can disable the button again.
        if (activity.isValidEmail(sequence)) {
            activity.resetButton.setEnabled(true);
            activity.resetButton.setTextColor(activity.getResources().getColor(R.color.base_white));
        } else {
            activity.resetButton.setEnabled(false);
            activity.resetButton.setTextColor(activity.getResources().getColor(R.color.base_grey));
        }
    }

    @Override
    public void afterTextChanged(Editable editText) {
    }
}
