package com.garrilin.cricketrewards.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.view.generic.MainActivity;
import com.obvefen.api.ext.ObveFenFragment;

/**
 * Hands the portal that an activity shows, the Earn page's SDK fragment in R.id.earn, to the
 * activity's portal field as soon as it is attached.
 */
public class PortalRegistry {
	private static final PortalRegistry instance = new PortalRegistry();

	public static PortalRegistry getInstance() {
		return instance;
	}

	public void attach(final MainActivity activity) {
		activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
				if (f instanceof ObveFenFragment && f.getId() == R.id.earn)
					activity.portal = (ObveFenFragment) f;
			}
		}, false);
	}
}
