/*
 * Closes the new-account dialog, opens MainActivity and finishes the activity hosting the dialog.
 * Because that activity is finished, back from MainActivity does not return to it.
 */
package com.garrilin.cricketrewards.view.login;

import android.content.Intent;
import android.view.View;

import com.garrilin.cricketrewards.view.generic.MainActivity;

/**
 * Handle the dismiss of the NewAccountDialogFragment
 */
class NewAccountDismissListener implements View.OnClickListener {
    final NewAccountDialogFragment dialogFragment;

    NewAccountDismissListener(NewAccountDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialogFragment.dismiss();
        dialogFragment.getActivity().startActivity(new Intent(dialogFragment.getActivity(), MainActivity.class));
        dialogFragment.getActivity().finish();
    }
}
