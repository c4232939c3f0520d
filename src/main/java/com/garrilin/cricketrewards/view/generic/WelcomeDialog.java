/*
 * The WelcomeType value travels in the fragment's arguments so that a recreated dialog keeps it.
 * onCreateDialog maps the value back to its text.
 */
package com.garrilin.cricketrewards.view.generic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrilin.cricketrewards.R;

/**
 * Welcomes the user to a part of the app with the text of its WelcomeType.
 */
public class WelcomeDialog extends DialogFragment {

	/**
	 * welcomeType is a WelcomeType value, as returned by getValue.
	 */
	public static WelcomeDialog newInstance(int welcomeType) {
		WelcomeDialog dialog = new WelcomeDialog();
		Bundle args = new Bundle();
		args.putInt("welcome_type", welcomeType);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// WelcomeType.of indexes values() by this number, so it only works while each type's value
		// equals its ordinal.
		WelcomeType type = WelcomeType.of(getArguments().getInt("welcome_type"));
		return new AlertDialog.Builder(getActivity())
				.setMessage(type.getText())
				.setPositiveButton(R.string.got_it, null)
				.create();
	}
}
