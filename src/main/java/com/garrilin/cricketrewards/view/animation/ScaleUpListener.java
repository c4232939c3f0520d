package com.garrilin.cricketrewards.view.animation;

import android.view.animation.Animation;

/**
 * When the banner's scale-up ends, the banner leaves its container. The removal is posted, so it
 * does not run while the container is drawing the animation's last frame.
 */
class ScaleUpListener implements Animation.AnimationListener {
	final DropdownAnimation banner;
	
	ScaleUpListener(DropdownAnimation banner) {
		this.banner = banner;
	}
	
	@Override
	public void onAnimationStart(Animation animation) { }
	
	@Override
	public void onAnimationEnd(Animation animation) {
		banner.container.post(new Runnable() {
			@Override
			public void run() {
				banner.container.removeView(banner);
			}
		});
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) { }
}
