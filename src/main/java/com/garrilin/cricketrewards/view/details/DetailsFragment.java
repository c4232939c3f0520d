package com.garrilin.cricketrewards.view.details;

import com.garrilin.cricketrewards.view.generic.PortalPageFragment;
import com.obvefen.api.ObveFen;

/**
 * The Rewards page: the SDK portal's rewards.
 */
public class DetailsFragment extends PortalPageFragment {

	public DetailsFragment() {
		super(ObveFen.ActivityType.REWARDS);
	}

	/** Steps back in the rewards page, once it is shown. */
	public void goBack() {
		if (portal != null)
			portal.goBack();
	}
}
