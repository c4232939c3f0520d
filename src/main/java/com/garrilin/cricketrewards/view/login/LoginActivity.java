/*
 * Fills SignInActivity's passwordField and signInButton from this layout. attemptSignIn reads the
 * typed password from passwordField, so both must be set before any submit listener fires.
 */
package com.garrilin.cricketrewards.view.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;

/**
 * Sign in with an email and a password.
 */
public class LoginActivity extends SignInActivity {
    EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = (EditText) findViewById(R.id.login_email);
        // This inherited field is set here, and attemptSignIn reads the password from it.
        passwordField = (EditText) findViewById(R.id.login_password);
        signInButton = (Button) findViewById(R.id.login_sign_in);

        passwordField.addTextChangedListener(new LoginTextWatcher(this));
        signInButton.setOnClickListener(new LoginSubmitListener(this));
        findViewById(R.id.login_sign_in_secondary).setOnClickListener(new LoginSubmitSecondaryListener(this));
        findViewById(R.id.login_forgot_password).setOnClickListener(new ForgotPasswordListener(this));
    }

    /** At least 6 characters. */
    boolean isValidPassword(CharSequence password) {
        // Only the character count is checked: "abcdef" passes, the five-character "abc12" fails,
        // and six spaces also pass.
        return password.length() >= 6;
    }
}
