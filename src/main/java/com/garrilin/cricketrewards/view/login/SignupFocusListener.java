package com.garrilin.cricketrewards.view.login;

import android.view.View;

import com.garrilin.cricketrewards.util.NumberPickerDialog;

/**
 * Shows the number picker dialog when the field gains focus in a SignupActivity
 */
class SignupFocusListener implements View.OnFocusChangeListener {
    final SignupActivity activity;

    SignupFocusListener(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus also fires this callback. Only gaining focus opens the picker, once per
        // entry to the field.
        if (!hasFocus) return;

        new NumberPickerDialog().show(activity.getSupportFragmentManager(), "number_picker_dialog");
    }
}
