/*
 * Keeps the sync-login screen's sign-in button in step with a checkbox: checked enables it with
 * white text, and unchecked disables it with grey text.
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
class SyncLoginCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SyncLoginActivity activity;

    SyncLoginCheckListener(SyncLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
        // This runs only on a change of checked state, so the initial button state comes from the
        // activity. Nothing else, such as the email or password content, is checked here.
        if (isChecked) {
            activity.signInButton.setEnabled(true);
            activity.signInButton.setTextColor(activity.getResources().getColor(R.color.base_white));
        } else {
            activity.signInButton.setEnabled(false);
            activity.signInButton.setTextColor(activity.getResources().getColor(R.color.base_grey));
        }
    }
}
