/*
 * Hosts EarnFragment in a plain activity and checks that, once committed, it has put the SDK's
 * ObveFenFragment into the view with id earn.
 */
package com.garrilin.cricketrewards.view.earn;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.garrilin.cricketrewards.R;
import com.obvefen.api.ext.ObveFenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Earn page holds the SDK's EARN portal fragment. */
@RunWith(RobolectricTestRunner.class)
public class EarnFragmentTest {
	@Test
	public void putsEarnPortalIntoItsContainer() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A FrameLayout with a framework id serves as the container, so the test needs no app
		// layout.
		FrameLayout page = new FrameLayout(activity);
		page.setId(android.R.id.custom);
		activity.setContentView(page);

		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, new EarnFragment()).commitNow();
		// Runs any transaction still queued after commitNow, so the portal fragment is in place
		// before the lookup.
		activity.getSupportFragmentManager().executePendingTransactions();

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.earn) instanceof ObveFenFragment);
	}
}
