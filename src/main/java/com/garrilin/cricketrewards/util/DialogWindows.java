package com.garrilin.cricketrewards.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class DialogWindows {
	/**
	 * Sizes the dialog's window by the mode: FULL_SCREEN spans the activity's screen, without the
	 * status bar. A dialog that is not shown yet (null) is left alone.
	 */
	public static void apply(Activity activity, Dialog dialog, WindowMode mode) {
		if (dialog == null || mode != WindowMode.FULL_SCREEN) return;
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Window window = dialog.getWindow();
		window.setLayout(metrics.widthPixels, metrics.heightPixels);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
