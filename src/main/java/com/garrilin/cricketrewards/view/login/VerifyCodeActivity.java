/*
 * onCreate gives the code field's watcher and the check button's listener this activity.
 * isValidCode accepts exactly CODE_LENGTH digits. onAnswer gets the SDK user after the check and
 * shows the dialog only if the phone is now verified; otherwise nothing visible happens.
 */
package com.garrilin.cricketrewards.view.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.obvefen.api.User;

/**
 * Checks the code sent to the phone; a right code shows the new-account dialog.
 */
public class VerifyCodeActivity extends RequestActivity {
    /** The length of the codes the server sends. */
    static final int CODE_LENGTH = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        EditText codeField = (EditText) findViewById(R.id.verify_code_input);
        Button checkButton = (Button) findViewById(R.id.verify_code_button);

        codeField.addTextChangedListener(new VerifyCodeTextWatcher(this, checkButton));
        checkButton.setOnClickListener(new VerifyCodeClickListener(this, codeField));
    }

    boolean isValidCode(String code) {
        // Length is checked first, then digits: "123456" passes, while "12345" and "12a456" fail.
        return code.length() == CODE_LENGTH && TextUtils.isDigitsOnly(code);
    }

    @Override
    void onAnswer(User user) {
        // The activity is not finished here. The dialog is shown over it under a fixed tag.
        if (user.isPhoneVerified())
            new NewAccountDialogFragment().show(getSupportFragmentManager(), "new_account_dialog");
    }
}
