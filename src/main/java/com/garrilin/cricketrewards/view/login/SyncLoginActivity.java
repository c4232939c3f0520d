/*
 * Binds this layout's password field and sign-in button into SignInActivity's fields, so
 * attemptSignIn and onAnswer work as they do for LoginActivity. When attemptSignIn gets sync true,
 * a successful sign-in goes on to SendCodeActivity instead of the main screen.
 */
package com.garrilin.cricketrewards.view.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;

/**
 * Signs an existing account in on this phone and moves the account's phone number here.
 */
public class SyncLoginActivity extends SignInActivity {
    /**
     * attemptSignIn takes the email as an argument, not from a field.
     */
    EditText emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_login);
        emailText = (EditText) findViewById(R.id.sync_login_email);
        passwordField = (EditText) findViewById(R.id.sync_login_password);
        signInButton = (Button) findViewById(R.id.sync_login_sign_in);

        ((CheckBox) findViewById(R.id.sync_login_check)).setOnCheckedChangeListener(new SyncLoginCheckListener(this));
        signInButton.setOnClickListener(new SyncLoginSubmitListener(this));
    }
}
