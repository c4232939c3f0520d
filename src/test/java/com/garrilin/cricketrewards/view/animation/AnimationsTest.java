/*
 * Checks two timed view animations under Robolectric by moving the main looper's clock forward by
 * hand. The banner test attaches a DropdownAnimation to the activity's content view and checks
 * that it is still there at 2.9 seconds and gone one second later. The coin-dialog tests show the
 * dialog through the support fragment manager. One lets the animation time run out; the other
 * stops the activity and then calls the end callback directly.
 */
package com.garrilin.cricketrewards.view.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The dropdown banner and the coin dialog. */
@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {
	@Test
	public void dropdownLeavesItsContainerAfterThreeSeconds() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewGroup container = activity.findViewById(android.R.id.content);
		// Inflated with no parent, so the banner joins a view tree only when showMessage attaches
		// it to the container passed in.
		DropdownAnimation banner = (DropdownAnimation) activity.getLayoutInflater().inflate(R.layout.dropdown_animation, null);

		banner.showMessage(container, "Wrong password");
		assertSame(container, banner.getParent());
		assertEquals("Wrong password", ((TextView) banner.findViewById(R.id.dropdown_animation_text)).getText().toString());

		// At 2900 ms the banner must still be attached; the further second brings the total to 3.9
		// s, so its removal has to fall between the two checks.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertSame(container, banner.getParent());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// indexOfChild returns -1 when the view is not a direct child, which confirms the banner
		// removed itself.
		assertEquals(-1, container.indexOfChild(banner));
	}

	@Test
	public void coinDialogDismissesItselfWhenItsAnimationEnds() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CoinAnimationDialog dialog = new CoinAnimationDialog();
		dialog.setOffset(100, 300);
		dialog.show(activity.getSupportFragmentManager(), "coin");
		// show only queues a commit; running it now adds the fragment, so getDialog is not null on
		// the next line.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(dialog.getDialog().isShowing());

		// Two seconds of looper time lets the coin animation finish, and the dialog then removes
		// itself without any call from the test.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		assertFalse(dialog.isAdded());
	}

	@Test
	public void coinDialogStaysWhileTheAppIsInactive() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		CoinAnimationDialog dialog = new CoinAnimationDialog();
		dialog.show(controller.get().getSupportFragmentManager(), "coin");
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// Pause and then stop, in lifecycle order, so the activity is inactive before the
		// animation ends.
		controller.pause().stop();

		// The end callback is called directly with a null animator, so the test does not depend on
		// animation timing.
		dialog.onAnimationEnd(null);
		// Runs anything the callback posted, so a deferred dismiss would already have happened
		// before the check.
		ShadowLooper.idleMainLooper();

		assertTrue(dialog.isAdded());
	}
}
