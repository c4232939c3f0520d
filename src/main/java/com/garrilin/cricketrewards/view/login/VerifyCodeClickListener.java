/*
 * Sends the code typed into the injected EditText to the session's user for SMS code verification,
 * then shows a "sending" loading indicator.
 */
package com.garrilin.cricketrewards.view.login;

import android.view.View;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.LoadingIndicator;

/**
 * When clicking the "check code" button
 */
class VerifyCodeClickListener implements View.OnClickListener {
    final VerifyCodeActivity activity;
    final EditText editText;

    VerifyCodeClickListener(VerifyCodeActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // The code is sent as typed; the activity's isValidCode check runs only in a watcher such
        // as VerifyCodeTextWatcher, by keeping the button disabled, not here.
        String code = editText.getText().toString();
        activity.session.getUser().verifyCodeForSMSVerification(code);
        LoadingIndicator.with(activity).show(activity.getString(R.string.sending));
    }
}
