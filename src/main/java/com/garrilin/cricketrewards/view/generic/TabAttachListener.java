package com.garrilin.cricketrewards.view.generic;

import android.view.View;

/**
 * When the tab host is attached to the window, its current tab is set to the pager's page.
 */
public class TabAttachListener implements View.OnAttachStateChangeListener {
	private final MainActivity activity;

	public TabAttachListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		activity.tabHost.setCurrentTab(activity.viewPager.getCurrentItem());
	}

	@Override
	public void onViewDetachedFromWindow(View v) { }
}
