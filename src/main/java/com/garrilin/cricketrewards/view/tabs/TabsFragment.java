package com.garrilin.cricketrewards.view.tabs;

import com.garrilin.cricketrewards.view.generic.PortalPageFragment;
import com.obvefen.api.ObveFen;

/**
 * The Refer page: the SDK portal's refer page.
 */
public class TabsFragment extends PortalPageFragment {

	public TabsFragment() {
		super(ObveFen.ActivityType.REFER);
	}
}
