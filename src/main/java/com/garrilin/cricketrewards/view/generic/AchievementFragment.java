package com.garrilin.cricketrewards.view.generic;

import com.obvefen.api.ObveFen;

/**
 * The Claim page: the SDK portal's achievements.
 */
public class AchievementFragment extends PortalPageFragment {

	public AchievementFragment() {
		super(ObveFen.ActivityType.ACHIEVEMENTS);
	}

	/** Reloads the achievements, once the page is shown. */
	public void refresh() {
		if (portal != null)
			portal.reload();
	}
}
