/*
 * Hides the soft keyboard, reads the text of the activity's input field and hands it to the
 * activity's submit method when the submit button is clicked.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Handle the click of the submit button in a ConfirmLoginActivity
 */
class ConfirmLoginSubmitListener implements View.OnClickListener {
    final ConfirmLoginActivity activity;

    ConfirmLoginSubmitListener(ConfirmLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from inputView, not from inputField, so inputView must be
        // attached to a window; flags 0 adds no extra hide conditions.
        imm.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
        String username = activity.inputField.getText().toString();

        // The raw text goes through unchanged, with no trimming or empty check here, so an empty
        // field submits "".
        activity.submit(username);
    }
}
