package com.garrilin.cricketrewards.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Picks a whole number from 1 to 120 for the field that opened it: the field that had the focus
 * when the dialog was made. OK puts the value into the field.
 */
public class NumberPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private TextView field;
	private NumberPicker picker;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		field = (TextView) getActivity().getWindow().getCurrentFocus();
		picker = new NumberPicker(getActivity());
		picker.setMinValue(1);
		picker.setMaxValue(120);
		// An empty field starts at the lowest value.
		picker.setValue(Math.max(1, AppPreferences.parseNumber(field.getText().toString())));
		
		return new AlertDialog.Builder(getActivity())
				.setView(picker)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		field.setText(String.valueOf(picker.getValue()));
	}
}
