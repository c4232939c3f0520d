package com.garrilin.cricketrewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilin.cricketrewards.view.animation.DropdownAnimation;

import testsupport.Wait;

/** What a screen under test has done: the activity it started, the banner it shows. */
public final class Screens {
	public static final String MAIN = "com.garrilin.cricketrewards.view.generic.MainActivity";

	private Screens() { }

	/** The class name of the activity the screen started last, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Waits for the screen to start an activity and gives its class name. */
	public static String awaitNext(Activity activity) {
		Wait.until(() -> next(activity) != null);
		return next(activity);
	}

	/** The text of the newest DropdownAnimation banner on the screen, or null. */
	public static String banner(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			if (content.getChildAt(i) instanceof DropdownAnimation)
				return ((TextView) content.getChildAt(i).findViewById(R.id.dropdown_animation_text)).getText().toString();
		}
		return null;
	}
}
