package com.garrilin.cricketrewards.view.generic;

import android.view.View;
import android.view.animation.Animation;

/**
 * The portal loader's fade-out: when it ends, the loader is hidden and its icon stops turning.
 */
public class LoaderAnimationListener implements Animation.AnimationListener {
	private final MainActivity activity;

	public LoaderAnimationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.portalLoadingIcon.clearAnimation();
		activity.portalLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }
}
