/*
 * Re-checks the watched text on each edit with the activity's isValidCode. An accepted code
 * enables the injected check button with primary-colour text, and any other text disables it with
 * grey text.
 */
package com.garrilin.cricketrewards.view.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.garrilin.cricketrewards.R;

/**
 * Only enable the check button when the text on EditText is a valid code
 */
class VerifyCodeTextWatcher implements TextWatcher {
    final VerifyCodeActivity activity;
    final Button button;

    VerifyCodeTextWatcher(VerifyCodeActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {}

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // The whole current text is checked after each change, not just the inserted characters.
        // Deleting a character from an accepted code can therefore disable the button again.
        if (activity.isValidCode(sequence.toString())) {
            button.setEnabled(true);
            button.setTextColor(activity.getResources().getColor(R.color.primary_color));
        } else {
            button.setEnabled(false);
            button.setTextColor(activity.getResources().getColor(R.color.base_grey));
        }
    }

    @Override
    public void afterTextChanged(Editable editText) {}
}
