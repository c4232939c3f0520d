package com.garrilin.cricketrewards.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal spinner with a message. One indicator is held, for one activity: asking for another
 * activity's indicator replaces it.
 */
public class LoadingIndicator {
	private static LoadingIndicator held;
	
	private final Context context;
	private ProgressDialog dialog;
	
	private LoadingIndicator(Context context) {
		this.context = context;
	}
	
	public static LoadingIndicator with(Activity activity) {
		return getInstance(activity);
	}
	
	public static LoadingIndicator getInstance(Context context) {
		if (held == null || held.context != context) {
			held = new LoadingIndicator(context);
		}
		return held;
	}
	
	/**
	 * Whether the held indicator is that activity's and is showing. Unlike getInstance, this asks
	 * without replacing the held one.
	 */
	public static boolean isShowingFor(Context context) {
		return held != null && held.context == context && held.isShowing();
	}
	
	/**
	 * Drops the held indicator, so a finished activity is not kept.
	 */
	public static void reset() {
		held = null;
	}
	
	/**
	 * Shows the message, or changes it while the indicator is already showing.
	 */
	public void show(String message) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
		}
		dialog.setMessage(message);
		if (!dialog.isShowing()) dialog.show();
	}
	
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
	
	public void dismiss() {
		if (isShowing()) dialog.dismiss();
	}
}
