/*
 * The text watcher and click listener made in onCreate are given this activity, which offers
 * isValidEmail for checking typed text. A successful request reaches onAnswer, which shows the
 * server's last message for the user in the top banner.
 */
package com.garrilin.cricketrewards.view.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.obvefen.api.User;

/**
 * Asks the server to send password reset instructions to an email, and shows its answer.
 */
public class ResetPasswordActivity extends RequestActivity {
    String email;
    EditText emailField;
    Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        emailField = (EditText) findViewById(R.id.reset_password_email);
        resetButton = (Button) findViewById(R.id.reset_password_button);

        emailField.addTextChangedListener(new ResetPasswordTextWatcher(this));
        resetButton.setOnClickListener(new ResetPasswordClickListener(this));
    }

    boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    @Override
    void onAnswer(User user) {
        // The screen is not finished here, so the user can send again or go back.
        showMessage(user.getLastMessage());
    }
}
