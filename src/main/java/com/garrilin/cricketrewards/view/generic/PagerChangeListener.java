package com.garrilin.cricketrewards.view.generic;

import android.support.v4.view.ViewPager;

/**
 * Keeps the tabs in step with the pager: a page change selects the tab of the same index.
 */
public class PagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final MainActivity activity;

	public PagerChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		if (activity.tabHost.getCurrentTab() != position)
			activity.tabHost.setCurrentTab(position);
	}
}
