package com.garrilin.cricketrewards.view.login;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.view.generic.MainActivity;
import com.obvefen.api.User;

/**
 * A screen that signs an existing account in: LoginActivity, or SyncLoginActivity that moves the
 * account to this phone.
 */
abstract class SignInActivity extends RequestActivity {
    EditText passwordField;
    Button signInButton;
    boolean sync;

    /**
     * Signs in with the email and the typed password. Both of LoginActivity's submit buttons sign in
     * the same way; secondary only tells which one was pressed.
     */
    void attemptSignIn(String email, boolean secondary, boolean sync) {
        this.sync = sync;
        session.getUser().signIn(email, passwordField.getText().toString());
        showLoading(R.string.signing_in);
    }

    /**
     * A sync sign-in goes on to verify this phone's number, marked as an update of the account's
     * number. Otherwise an account without a username confirms one first; one with a username is
     * signed in here and reaches the main screen.
     */
    @Override
    void onAnswer(User user) {
        if (sync) {
            AppPreferences.setBooleanPref("is_update_phone_number", true);
            startActivity(new Intent(this, SendCodeActivity.class));
        } else if (TextUtils.isEmpty(user.getUsername())) {
            startActivity(new Intent(this, ConfirmLoginActivity.class));
        } else {
            AppPreferences.setBooleanPref("is_local_logged_in", true);
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
