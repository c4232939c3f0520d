/*
 * Deferred close of a CoinAnimationDialog that dismisses it only while MPApplication reports
 * active, otherwise leaving it open.
 */
package com.garrilin.cricketrewards.view.animation;

import com.garrilin.cricketrewards.view.generic.MPApplication;

class DismissRunnable implements Runnable {
	final CoinAnimationDialog dialog;
	
	DismissRunnable(CoinAnimationDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		if (MPApplication.getInstance().isActive()) {
			dialog.dismiss();
		}
	}
}
