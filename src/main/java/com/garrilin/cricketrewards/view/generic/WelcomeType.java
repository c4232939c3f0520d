package com.garrilin.cricketrewards.view.generic;

import com.garrilin.cricketrewards.R;

/**
 * The welcome dialogs, each with its value (the dialog's argument) and its own text.
 */
public enum WelcomeType {
	EARN(0, R.string.welcome_earn),
	ACHIEVEMENT(1, R.string.welcome_achievement),
	REDEEM(2, R.string.welcome_redeem),
	GEOFENCE(3, R.string.welcome_geofence),
	LOCATION(4, R.string.welcome_location);

	private final int value;
	private final int text;

	WelcomeType(int value, int text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	/** The type of the given value. */
	static WelcomeType of(int value) {
		return values()[value];
	}

	int getText() {
		return text;
	}
}
