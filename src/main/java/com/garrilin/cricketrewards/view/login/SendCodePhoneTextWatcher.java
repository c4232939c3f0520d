/*
 * Keeps an injected send button enabled, with primary-colour text, only while the watched text
 * passes PhoneNumberUtils.isGlobalPhoneNumber. Otherwise the button is disabled with grey text.
 * The activity is used only for its colour resources.
 */
package com.garrilin.cricketrewards.view.login;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.garrilin.cricketrewards.R;

/**
 * Only enable the send button when the text on EditText is a valid phone number
 */
class SendCodePhoneTextWatcher implements TextWatcher {
    final SendCodeActivity activity;
    final Button button;

    SendCodePhoneTextWatcher(SendCodeActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {}

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // The check looks only at the characters, an optional leading plus followed by digits and
        // dialable separators, not whether the number exists. Empty text fails, and so does text
        // with letters or spaces, so "+1 555" disables the button.
        if (PhoneNumberUtils.isGlobalPhoneNumber(sequence.toString())) {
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
