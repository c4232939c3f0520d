package com.garrilin.cricketrewards.view.maps;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.managers.CheckInManager;
import com.garrilin.cricketrewards.model.venue.Venue;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.view.animation.CoinAnimationDialog;

/**
 * Checks in at one venue. Opening it tells the tracking the venue was seen; its button asks for the
 * check-in, and MainActivity hands it the answer's result with setCheckInResult. Once there is a
 * result, or the check-in was refused on the phone, the button closes it.
 */
public class CheckInDialogFragment extends DialogFragment implements View.OnClickListener {
	private static final String VENUE_ID = "venue_id";
	
	private Venue venue;
	private TextView messageText;
	private Button checkInButton;
	private boolean finished;
	
	public static CheckInDialogFragment newInstance(String venueId) {
		Bundle arguments = new Bundle();
		arguments.putString(VENUE_ID, venueId);
		CheckInDialogFragment fragment = new CheckInDialogFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		CheckInManager checkInManager = CheckInManager.getInstance();
		venue = checkInManager.getVenues().get(getArguments().getString(VENUE_ID));
		
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_check_in, null);
		dialog.setContentView(view);
		
		messageText = (TextView) view.findViewById(R.id.check_in_message);
		checkInButton = (Button) view.findViewById(R.id.check_in_button);
		checkInButton.setOnClickListener(this);
		
		// The venue list may have been dropped since the dialog was opened (a restored dialog).
		if (venue == null) {
			finish(getString(R.string.check_in_venue_gone));
		}
		else {
			((TextView) view.findViewById(R.id.check_in_venue_name)).setText(venue.getName());
			((TextView) view.findViewById(R.id.check_in_venue_distance)).setText(AppPreferences.formatMiles(String.valueOf(venue.getDistance())));
			checkInManager.publishLocation(venue, true);
		}
		
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (finished) {
			dismiss();
		}
		else if (CheckInManager.getInstance().checkIn(venue)) {
			messageText.setText(R.string.checking_in);
			checkInButton.setEnabled(false);
		}
		else if (AppPreferences.getCheckinCount() >= AppPreferences.getCheckinMax()) {
			finish(getString(R.string.check_in_daily_max, AppPreferences.getCheckinMax()));
		}
		else {
			finish(getString(R.string.check_in_no_location));
		}
	}
	
	/**
	 * Shows the check-in's result; a successful one shows the coin animation as well.
	 */
	public void setCheckInResult(boolean successful) {
		String message = CheckInManager.getInstance().getCheckIn().getMessage();
		if (message == null)
			message = getString(successful ? R.string.check_in_succeeded : R.string.check_in_failed);
		finish(message);
		
		if (successful) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			CoinAnimationDialog coinAnimation = new CoinAnimationDialog();
			coinAnimation.setOffset(metrics.widthPixels / 2, metrics.heightPixels / 2);
			// The answer may arrive after the app went to the background, once the state is saved.
			getFragmentManager().beginTransaction().add(coinAnimation, "coin_animation_dialog").commitAllowingStateLoss();
		}
	}
	
	private void finish(String message) {
		finished = true;
		messageText.setText(message);
		checkInButton.setText(R.string.check_in_close);
		checkInButton.setEnabled(true);
	}
}
