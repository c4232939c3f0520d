package com.garrilin.cricketrewards.view.generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvefen.api.ObveFen;
import com.obvefen.api.ext.ObveFenFragment;

/**
 * A main-screen page that shows one page of the SDK portal.
 */
public abstract class PortalPageFragment extends Fragment {
	private final ObveFen.ActivityType type;
	protected ObveFenFragment portal;
	/** The page's container keeps its id, so that the portal goes back into it when the page is rebuilt. */
	private final int containerId = View.generateViewId();

	protected PortalPageFragment(ObveFen.ActivityType type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout page = new FrameLayout(inflater.getContext());
		page.setId(containerId);
		if (portal == null) {
			portal = ObveFenFragment.newInstance(type);
			getChildFragmentManager().beginTransaction().replace(containerId, portal).commit();
		}
		return page;
	}
}
