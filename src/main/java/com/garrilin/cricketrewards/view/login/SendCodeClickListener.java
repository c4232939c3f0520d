/*
 * Sends the phone number typed into the given EditText to the session's user for SMS verification,
 * then shows a "sending" loading indicator. The field is injected through the constructor rather
 * than read from the activity.
 */
package com.garrilin.cricketrewards.view.login;

import android.view.View;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.LoadingIndicator;

/**
 * When clicking the "send code" button
 */
class SendCodeClickListener implements View.OnClickListener {
    final SendCodeActivity activity;
    final EditText editText;

    SendCodeClickListener(SendCodeActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // The number is sent exactly as typed, without trimming or formatting. Any format check
        // depends on a watcher such as SendCodePhoneTextWatcher keeping the button disabled.
        String phoneNumber = editText.getText().toString();
        activity.session.getUser().sendPhoneNumberForSMSVerification(phoneNumber);
        LoadingIndicator.with(activity).show(activity.getString(R.string.sending));
    }
}
