package com.garrilin.cricketrewards.util;

import android.support.v4.content.ContextCompat;

import com.garrilin.cricketrewards.view.generic.MPApplication;

/**
 * Drawable sizes and loading through the application's resources.
 */
public class DrawableUtils {
	/**
	 * The drawable's intrinsic width in pixels at the screen's density.
	 */
	public static int getWidth(int drawableRes) {
		return ContextCompat.getDrawable(MPApplication.getInstance(), drawableRes).getIntrinsicWidth();
	}
	
	/**
	 * Loads the drawable once, so the resources' cache holds it before it is drawn.
	 */
	public static void preload(int drawableRes) {
		ContextCompat.getDrawable(MPApplication.getInstance(), drawableRes);
	}
}
