package com.garrilin.cricketrewards.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.garrilin.cricketrewards.R;
import com.obvefen.api.User;

/**
 * Sends the phone number the verification code goes to, then goes on to enter the code.
 */
public class SendCodeActivity extends RequestActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_code);
        EditText phoneField = (EditText) findViewById(R.id.send_code_phone);
        Button sendButton = (Button) findViewById(R.id.send_code_button);

        phoneField.addTextChangedListener(new SendCodePhoneTextWatcher(this, sendButton));
        sendButton.setOnClickListener(new SendCodeClickListener(this, phoneField));
    }

    /** The server has taken the number and sent the code. */
    @Override
    void onAnswer(User user) {
        startActivity(new Intent(this, VerifyCodeActivity.class));
        finish();
    }
}
