/*
 * Builds a dialog from the dialog_new_account layout telling the user that an account was created.
 * When the is_update_phone_number preference is set, it instead says that the account was updated.
 * That flag is cleared once read. The dialog cannot be cancelled, so its got-it button, wired to
 * NewAccountDismissListener, is the exit.
 */
package com.garrilin.cricketrewards.view.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.AppPreferences;

/**
 * The dialog that notifies the user that a new account was created
 */
public class NewAccountDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // With a null parent, layout params on the layout's root element are not applied when it
        // is inflated.
        final View contentView = inflater.inflate(R.layout.dialog_new_account, null);

        dialog.getWindow().setContentView(contentView);

        // Check if this is for updating phone number, set text fields.
        if (AppPreferences.getBooleanPref("is_update_phone_number")) {
            TextView newAccountTitleTv = (TextView) contentView.findViewById(R.id.new_account_title_textview);
            TextView newAccountDescriptionTv = (TextView) contentView.findViewById(R.id.new_account_description_textview);

            newAccountTitleTv.setText(getString(R.string.update_account_title));
            newAccountDescriptionTv.setText(getString(R.string.update_account_notification));

            // Resetting the flag makes it one-shot: if the dialog is rebuilt later, for example
            // after rotation, it falls back to the new-account texts.
            AppPreferences.setBooleanPref("is_update_phone_number", false);
        }

        Button accountDismiss = (Button)contentView.findViewById(R.id.new_account_got_it_button);
        accountDismiss.setOnClickListener(new NewAccountDismissListener(this));

        // Both calls are needed: the first ignores taps outside the dialog, and the second ignores
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }
}
