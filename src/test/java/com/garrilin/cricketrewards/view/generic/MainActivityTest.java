/*
 * Opens MainActivity against a local rewards server that is started for each test, with the user
 * signed up and the local sign-in flag set. It then checks the tabs, the dialogs and the screen's
 * reactions to session events. Each activity made through open is recorded, so that stop can
 * destroy every one still alive before it stops the server. Dialogs are found by fragment tag
 * after pending transactions have run. Wait.until polls for results that arrive later from the
 * SDK.
 */
package com.garrilin.cricketrewards.view.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.Screens;
import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.util.LoadingIndicator;
import com.obvefen.api.ObveFen;
import com.obvefen.api.message.notification.data.NotificationMessage;
import com.obvefen.core.session.SessionEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import rewardsserver.RewardsServer;
import testsupport.Wait;

/** The main screen of a signed-in user, its tabs and dialogs, and the session's events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The SDK instance the tests drive directly, through its host, session, user and extension.
	 */
	private final ObveFen session = ObveFen.getInstance();
	/**
	 * Every controller built by open, including several in one test, so that each can be torn down
	 * afterwards.
	 */
	private final List<ActivityController<MainActivity>> opened = new ArrayList<>();
	private RewardsServer server;

	@Before
	public void signIn() throws Exception {
		server = SdkServer.start();
		SdkServer.signUp("main@example.com", "secret1");
		AppPreferences.setBooleanPref("is_local_logged_in", true);
	}

	/** Destroyed, so that no earlier screen is told of the next test's session events. */
	@After
	public void stop() {
		// Runs pause, stop and destroy in lifecycle order, and skips controllers whose activity is
		// already destroyed.
		for (ActivityController<MainActivity> controller : opened)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * setup takes the activity through create, start and resume, so it is on screen when returned;
	 * the controller is kept for stop.
	 */
	private MainActivity open(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private MainActivity open() {
		return open(null);
	}

	/**
	 * DialogFragment.show queues its commit, so pending transactions are run before the lookup;
	 * otherwise a dialog just shown would not be found.
	 */
	private static boolean shows(MainActivity main, String tag) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
	}

	/**
	 * Indices follow the tab order the first test checks: 0 Earn, 1 Claim, 2 Rewards, 3 Check In,
	 * 4 Refer.
	 */
	private static void tab(MainActivity main, int index) {
		main.tabHost.setCurrentTab(index);
	}

	@Test
	public void fiveLabelledTabsKeptInStepWithThePager() {
		MainActivity main = open();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// Tab specs are tagged "0" to "4"; each label is read from the tab_label view inside
			// the spec's indicator.
			View indicator = shadowOf(shadowOf(main.tabHost).getSpecByTag(String.valueOf(i))).getIndicatorAsView();
			labels.add(((TextView) indicator.findViewById(R.id.tab_label)).getText().toString());
		}
		assertEquals(Arrays.asList("Earn", "Claim", "Rewards", "Check In", "Refer"), labels);

		// Checks the link both ways: choosing a tab moves the pager, and paging moves the tab
		// host.
		tab(main, 2);
		assertEquals(2, main.viewPager.getCurrentItem());
		main.viewPager.setCurrentItem(4);
		assertEquals(4, main.tabHost.getCurrentTab());
		main.viewPager.setCurrentItem(1);
		assertEquals(1, main.tabHost.getCurrentTab());
	}

	@Test
	public void eachWelcomeShowsOnlyTheFirstTime() {
		MainActivity main = open();
		assertTrue(shows(main, "welcome_dialog_earn"));
		tab(main, 1);
		assertTrue(shows(main, "welcome_dialog_achievement"));
		((WelcomeDialog) main.getSupportFragmentManager().findFragmentByTag("welcome_dialog_achievement")).dismiss();
		tab(main, 0);
		tab(main, 1);
		assertFalse(shows(main, "welcome_dialog_achievement"));

		// A second activity shows neither the earn nor the achievement welcome, so the seen state
		// outlives the first screen. The redeem welcome still shows, because no earlier screen
		// visited tab 2.
		MainActivity again = open();
		assertFalse(shows(again, "welcome_dialog_earn"));
		tab(again, 1);
		assertFalse(shows(again, "welcome_dialog_achievement"));
		tab(again, 2);
		assertTrue(shows(again, "welcome_dialog_redeem"));
	}

	@Test
	public void rateDialogOnTheSixthOpeningOnly() {
		// Starting from 4, the three openings are the 5th, 6th and 7th. The expected false, true,
		// false means only the sixth shows the rate dialog.
		AppPreferences.setIntPref("open_app_times", 4);
		List<Boolean> rated = new ArrayList<>();
		for (int opening = 5; opening <= 7; opening++)
			rated.add(shows(open(), "rate_app_dialog"));
		assertEquals(Arrays.asList(false, true, false), rated);
	}

	@Test
	public void bonusPointsDialogOnceAndInfoButtonOpensInfoDialog() {
		// Bonus points are set on the SDK extension before opening, so the first screen finds
		// them.
		session.getExtension().setBonusPoints(5);
		MainActivity main = open();
		assertTrue(shows(main, "dialog_bonus_points"));
		main.actionBarInfoButton.performClick();
		assertTrue(shows(main, "info_dialog_fragment"));

		// A second opening shows no bonus dialog, so the points are shown only once.
		assertFalse(shows(open(), "dialog_bonus_points"));
	}

	@Test
	public void backSendsTheAppHomeOnTheClaimTabOnly() {
		MainActivity main = open();
		// On the Earn tab, back starts nothing.
		main.onBackPressed();
		assertNull(shadowOf(main).getNextStartedActivity());

		tab(main, 1);
		main.onBackPressed();
		// On the Claim tab, back starts the launcher's home intent instead, and the activity is
		// left running.
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	@Test
	public void offlineSessionShowsTheNetworkErrorUntilOnlineAgain() {
		MainActivity main = open();
		// Nothing answers on port 1 of the loopback address, so the restarted session ends up
		// STARTED_OFFLINE and the loading indicator shows the network error.
		session.setHost("http://127.0.0.1:1");
		session.startSession(RuntimeEnvironment.getApplication());
		Wait.until(() -> session.getSessionState() == ObveFen.State.STARTED_OFFLINE && LoadingIndicator.isShowingFor(main));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.network_connection_error_main_activity), shadowOf(dialog).getMessage().toString());

		// Pointing back at the local server and restarting brings the session online, and the
		// error indicator must go.
		session.setHost(server.url());
		session.startSession(RuntimeEnvironment.getApplication());
		Wait.until(() -> session.getSessionState() == ObveFen.State.STARTED_ONLINE && !LoadingIndicator.isShowingFor(main));
	}

	@Test
	public void userUpdateSetsTheClaimBadge() {
		MainActivity main = open();
		// The badge starts hidden before any user update arrives.
		assertEquals(View.GONE, main.claimBadgeCount.getVisibility());
		// The server's user changes (the welcome achievement is still unclaimed); a refresh tells of it.
		server.findAccount("email", "main@example.com").user.put("points", 50);
		session.getUser().refresh();
		Wait.until(() -> main.claimBadgeCount.getVisibility() == View.VISIBLE);
		assertEquals("1", main.claimBadgeCount.getText().toString());
	}

	@Test
	public void signedOutUpdateResetsPreferencesAndOpensOnboarding() {
		MainActivity main = open();
		// Set beforehand, so its reset by the sign-out can be seen.
		AppPreferences.setBooleanPref("is_update_phone_number", true);
		// The server no longer knows the token: the SDK signs the user out and tells of it.
		server.accounts.clear();
		session.getUser().refresh();
		// awaitNext waits for the started screen, because the sign-out reaches the activity only
		// after the refresh answers.
		assertEquals(OnBoardingActivity.class.getName(), Screens.awaitNext(main));
		assertTrue(main.isFinishing());
		assertFalse(AppPreferences.getBooleanPref("is_local_logged_in"));
		assertFalse(AppPreferences.getBooleanPref("is_update_phone_number"));
	}

	@Test
	public void portalUpdateWithAnOfferOpensTheRewardsTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// A notification carrying an offer_id, turned into intent extras the same way the SDK
		// reads them back.
		Bundle message = new Bundle();
		message.putString("title", "Free pint");
		message.putString("offer_id", "pint");
		intent.putExtras(NotificationMessage.fromBundle(message).toBundle());
		MainActivity main = open(intent);
		Wait.until(() -> main.tabHost.getCurrentTab() == 2);
		assertEquals(2, main.viewPager.getCurrentItem());

		// The offer is done with: a later portal update (a page load) leaves the user's tab.
		tab(main, 0);
		// Fires a portal update directly; idling the looper runs whatever it posted before the tab
		// is checked.
		SessionEvents.portalUpdated();
		ShadowLooper.idleMainLooper();
		assertEquals(0, main.tabHost.getCurrentTab());
	}
}
