/*
 * onCreate binds the fields and sets this package's focus and check listeners, and the signup
 * button's clicks come to onClick here. onClick reads the email, password and age, asks the SDK to
 * register them, and shows the loading indicator. RequestActivity passes a successful answer to
 * onAnswer, which replaces this screen with the phone number step.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.User;

/**
 * Registers a new account (email, password and age), then goes on to verify the phone number.
 */
public class SignupActivity extends RequestActivity implements View.OnClickListener {
    /**
     * These fields are package-private, so the listener classes of this package, which are given
     * this activity, can reach them.
     */
    EditText emailField;
    EditText passwordField;
    EditText ageField;
    Button signupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        emailField = (EditText) findViewById(R.id.signup_email);
        passwordField = (EditText) findViewById(R.id.signup_password);
        ageField = (EditText) findViewById(R.id.signup_age);
        signupButton = (Button) findViewById(R.id.signup_button);

        ageField.setOnFocusChangeListener(new SignupFocusListener(this));
        ((CheckBox) findViewById(R.id.signup_terms)).setOnCheckedChangeListener(new SignupCheckListener(this));
        signupButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The age arrives as text, and AppPreferences.parseNumber turns it into the int that
        // signUp takes.
        int age = AppPreferences.parseNumber(ageField.getText().toString());
        session.getUser().signUp(emailField.getText().toString(), passwordField.getText().toString(), age);
        // This must follow the request, because RequestActivity ignores answers unless this
        // screen's indicator is showing.
        showLoading(R.string.signing_up);
    }

    @Override
    void onAnswer(User user) {
        startActivity(new Intent(this, SendCodeActivity.class));
        // Finishing drops the filled form, so back from the code step does not return to it.
        finish();
    }
}
