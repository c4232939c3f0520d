package com.garrilin.cricketrewards.view.generic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The five pages of the main screen, in the order setupTabs fixes: earn, achievement, rewards,
 * check-in and refer.
 */
public class PortalPagerAdapter extends FragmentPagerAdapter {
	private final Fragment[] pages;
	private final long[] pageIds = { 0, 1, 2, 3, 4 };
	/** The fragment a replaceFragment took off its page, until the pager has let it go. */
	private Fragment replaced;

	public PortalPagerAdapter(MainActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		pages = new Fragment[] { activity.earnFragment, activity.achievementFragment, activity.detailsFragment,
				activity.mapFragment, activity.tabsFragment };
	}

	/**
	 * Puts the fragment on the page; the page is rebuilt on the next notifyDataSetChanged, also
	 * when it is the fragment already there.
	 */
	public void replaceFragment(ViewPager pager, int index, Fragment fragment) {
		replaced = pages[index];
		if (fragment != replaced)
			pageIds[index] += pages.length;
		pages[index] = fragment;
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public long getItemId(int position) {
		return pageIds[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < pages.length; i++)
			if (pages[i] == object && object != replaced)
				return i;
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		replaced = null;
	}
}
