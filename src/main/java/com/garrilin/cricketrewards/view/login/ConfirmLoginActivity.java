/*
 * The input field and submit button are set up for the listeners made in onCreate. submit asks the
 * SDK to set the username and shows the loading indicator. RequestActivity hands the SDK's update
 * to onAnswer only while that indicator belongs to this screen. onAnswer records the local sign-in
 * and replaces this screen with the main screen.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.view.generic.MainActivity;
import com.obvefen.api.User;

/**
 * After a sign-in whose account has no username yet: the user picks one, and the sign-in ends here.
 */
public class ConfirmLoginActivity extends RequestActivity {
    /**
     * These fields are package-private, so the listener classes of this package, which are given
     * this activity, can reach them.
     */
    View inputView;
    EditText inputField;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_login);
        inputView = findViewById(R.id.confirm_login_input);
        inputField = (EditText) findViewById(R.id.confirm_login_username);
        submitButton = (Button) findViewById(R.id.confirm_login_submit);

        ((CompoundButton) findViewById(R.id.confirm_login_toggle)).setOnCheckedChangeListener(new ConfirmLoginToggleListener(this));
        submitButton.setOnClickListener(new ConfirmLoginSubmitListener(this));
    }

    /** Sends the username through the SDK's user update. */
    void submit(String username) {
        session.getUser().updateUsername(username);
        // This is shown after the request is sent. RequestActivity acts on answers only while the
        // indicator is showing, so without it the answer would be ignored.
        showLoading(R.string.sending);
    }

    @Override
    void onAnswer(User user) {
        // Set before MainActivity starts. SignInActivity sets the same flag for accounts that
        // already have a username.
        AppPreferences.setBooleanPref("is_local_logged_in", true);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so back from the main screen does not return to it.
        finish();
    }
}
