/*
 * Keeps the confirm-login submit button in step with a toggle. Checked enables it with white text,
 * and unchecked disables it with grey text.
 */
package com.garrilin.cricketrewards.view.login;

import android.widget.CompoundButton;

import com.garrilin.cricketrewards.R;

/**
 * This toggles the submit button on or off
 * </p>
 *
 * Only enabled if the toggle is checked
 */
class ConfirmLoginToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ConfirmLoginActivity activity;

    ConfirmLoginToggleListener(ConfirmLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
        // This runs only when the checked state changes, so the button's state before the first
        // toggle is whatever the activity set it to. The colour is fetched from resources on each
        // change.
        if (isChecked) {
            activity.submitButton.setEnabled(true);
            activity.submitButton.setTextColor(activity.getResources().getColor(R.color.base_white));
        } else {
            activity.submitButton.setEnabled(false);
            activity.submitButton.setTextColor(activity.getResources().getColor(R.color.base_grey));
        }
    }
}
