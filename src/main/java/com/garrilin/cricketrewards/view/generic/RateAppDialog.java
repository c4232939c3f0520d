/*
 * Builds an AlertDialog with a rate button and a later button. The later button has no listener,
 * so it only closes the dialog.
 */
package com.garrilin.cricketrewards.view.generic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrilin.cricketrewards.R;

/**
 * Asks the user to rate the app; rating opens the app's store page.
 */
public class RateAppDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.rate_app_text)
				.setPositiveButton(R.string.rate_app_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The market: scheme opens the page for this installed package in a store
						// app; if no app on the phone handles it, startActivity throws
						// ActivityNotFoundException.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getActivity().getPackageName())));
					}
				})
				.setNegativeButton(R.string.rate_app_later, null)
				.create();
	}
}
