package com.garrilin.cricketrewards.view.generic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrilin.cricketrewards.R;

/**
 * How the app works, opened from the action bar's info button.
 */
public class InfoDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.info_title)
				.setMessage(R.string.info_text)
				.setPositiveButton(R.string.got_it, null)
				.create();
	}
}
