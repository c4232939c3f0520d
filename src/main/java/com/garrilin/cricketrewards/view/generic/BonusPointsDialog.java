/*
 * Builds an alert telling the user how many bonus points they got, with the server's message on
 * its own line after it when it is not empty. newInstance puts the source, message and points into
 * the fragment's arguments, and onCreateDialog reads them back, so a re-created fragment shows the
 * same text.
 */
package com.garrilin.cricketrewards.view.generic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrilin.cricketrewards.R;

/**
 * Tells the user of the bonus points the server granted; a message, when given, follows.
 */
public class BonusPointsDialog extends DialogFragment {

	public static BonusPointsDialog newInstance(String source, String message, int points) {
		BonusPointsDialog dialog = new BonusPointsDialog();
		Bundle args = new Bundle();
		args.putString("source", source);
		args.putString("message", message);
		args.putInt("points", points);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String text = getString(R.string.bonus_points_text, getArguments().getInt("points"));
		String message = getArguments().getString("message");
		// The message must not be null; an empty one adds no line.
		if (!message.isEmpty())
			text += "\n" + message;
		return new AlertDialog.Builder(getActivity())
				.setMessage(text)
				.setPositiveButton(R.string.got_it, null)
				.create();
	}
}
