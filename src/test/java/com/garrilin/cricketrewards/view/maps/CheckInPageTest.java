/*
 * Tests the check-in page's MapFragment, hosted in a bare FragmentActivity, against the local
 * rewards server. Setup starts the server, registers a PlacesRouter to wait on places answers,
 * releases the check-in manager and sets a daily check-in limit of 25. It then asks VenueManager
 * for venues around Lord's and waits for the first venue answer, so each test starts with the list
 * filled. The tests open a venue's dialog through the list's item click and read its texts. Two of
 * them hand the check-in result to the dialog themselves once the check-in answer is in.
 */
package com.garrilin.cricketrewards.view.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.SdkServer;
import com.garrilin.cricketrewards.managers.CheckInManager;
import com.garrilin.cricketrewards.managers.PlacesRouter;
import com.garrilin.cricketrewards.managers.VenueManager;
import com.garrilin.cricketrewards.model.request.params.FetchType;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.net.RequestType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rewardsserver.RewardsServer;

/** The check-in page lists the venues, and a venue's dialog checks in and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class CheckInPageTest {
	private final CheckInManager checkInManager = CheckInManager.getInstance();
	private RewardsServer server;
	private PlacesRouter router;
	private ActivityController<FragmentActivity> controller;
	private FragmentManager fragmentManager;
	private ListView venueList;
	
	@Before
	public void showPageWithVenuesNearLords() throws Exception {
		server = SdkServer.start();
		router = PlacesRouter.register();
		// The manager comes from getInstance and so outlives a single test; releasing it first
		// keeps one test's state out of the next.
		checkInManager.release();
		AppPreferences.setCheckinMax(25);
		
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		// The bare FragmentActivity has no layout, so a FrameLayout with a fixed id is set as its
		// content to serve as the fragment's container.
		FrameLayout page = new FrameLayout(activity);
		page.setId(android.R.id.custom);
		activity.setContentView(page);
		fragmentManager = activity.getSupportFragmentManager();
		// commitNow runs the transaction at once, so the fragment's views can be looked up on the
		// next line.
		fragmentManager.beginTransaction().add(android.R.id.custom, new MapFragment()).commitNow();
		venueList = (ListView) activity.findViewById(R.id.map_venue_list);
		// Before any venues arrive the page shows its empty text; listsVenuesNearestFirstWithMiles
		// checks that it is gone once the list is filled.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_empty_text).getVisibility());
		
		Location lords = new Location("test");
		lords.setLatitude(51.5296);
		lords.setLongitude(-0.1726);
		checkInManager.setLastLocation(lords);
		// The venue request is asynchronous; waiting for the first MP_FETCH_VENUE answer leaves
		// the adapter filled before any test runs.
		VenueManager.getInstance().requestVenues(lords, FetchType.INIT, null);
		router.await(RequestType.MP_FETCH_VENUE, 1);
	}
	
	@After
	public void stop() {
		// The router is removed before the server stops, so the next test's setup registers a
		// fresh one.
		router.remove();
		server.stop();
	}
	
	private String rowText(int position, int id) {
		// getView is passed no view to recycle, so each call inflates a fresh row for the
		// position.
		return ((TextView) venueList.getAdapter().getView(position, null, venueList).findViewById(id)).getText().toString();
	}
	
	private CheckInDialogFragment openDialog(int position) {
		// A null view still reaches the list's item click handling; the pending transaction that
		// shows the dialog is run before the fragment is looked up by its tag.
		venueList.performItemClick(null, position, position);
		fragmentManager.executePendingTransactions();
		return (CheckInDialogFragment) fragmentManager.findFragmentByTag("check_in_dialog");
	}
	
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
	
	@Test
	public void listsVenuesNearestFirstWithMiles() {
		assertEquals(4, venueList.getAdapter().getCount());
		assertEquals("Lord's Cricket Ground", rowText(0, R.id.venue_name));
		// Row 0 at 0.01 miles and row 2 at 4.02 miles show the rows sorted nearest first from the
		// Lord's location.
		assertEquals("0.01 miles", rowText(0, R.id.venue_distance));
		assertEquals("The Oval", rowText(2, R.id.venue_name));
		assertEquals("4.02 miles", rowText(2, R.id.venue_distance));
		assertEquals(View.GONE, venueList.getRootView().findViewById(R.id.map_empty_text).getVisibility());
	}
	
	@Test
	public void tappedVenueChecksInAndShowsTheCoinOnSuccess() {
		// Check-in needs a signed-in account, so one is registered before the dialog opens.
		SdkServer.signUp("dee@example.com", "secret1");
		CheckInDialogFragment checkInDialog = openDialog(0);
		Dialog dialog = checkInDialog.getDialog();
		assertEquals("Lord's Cricket Ground", text(dialog, R.id.check_in_venue_name));
		
		dialog.findViewById(R.id.check_in_button).performClick();
		assertEquals("Checking in…", text(dialog, R.id.check_in_message));
		// Right after the tap the dialog shows its pending message and disables the button, so the
		// same dialog can't send a second check-in.
		assertFalse(dialog.findViewById(R.id.check_in_button).isEnabled());
		router.await(RequestType.MP_CHECK_IN, 1);
		// MainActivity hands the dialog the result.
		checkInDialog.setCheckInResult(checkInManager.getCheckIn().isSuccessful());
		fragmentManager.executePendingTransactions();
		
		assertEquals("Checked in at Lord's Cricket Ground: +20 points.", text(dialog, R.id.check_in_message));
		assertNotNull(fragmentManager.findFragmentByTag("coin_animation_dialog"));
		// After the result is shown, the same button closes the dialog.
		dialog.findViewById(R.id.check_in_button).performClick();
		fragmentManager.executePendingTransactions();
		assertNull(fragmentManager.findFragmentByTag("check_in_dialog"));
	}
	
	@Test
	public void answerAfterTheAppLeftUpdatesTheDialogAndAddsTheCoin() {
		SdkServer.signUp("away@example.com", "secret1");
		CheckInDialogFragment checkInDialog = openDialog(0);
		Dialog dialog = checkInDialog.getDialog();
		dialog.findViewById(R.id.check_in_button).performClick();
		// Pausing, saving state and stopping puts the activity in the background while the
		// check-in request is still out, so the answer arrives to a stopped activity.
		controller.pause().saveInstanceState(new Bundle()).stop();
		router.await(RequestType.MP_CHECK_IN, 1);
		
		checkInDialog.setCheckInResult(checkInManager.getCheckIn().isSuccessful());
		fragmentManager.executePendingTransactions();
		
		assertEquals("Checked in at Lord's Cricket Ground: +20 points.", text(dialog, R.id.check_in_message));
		assertNotNull(fragmentManager.findFragmentByTag("coin_animation_dialog"));
	}
	
	@Test
	public void checkInOverTheDailyMaxIsRefusedInTheDialog() {
		// Unlike the other tests, the manager is given the page's activity and no account is
		// signed up; with the count already at the limit of 25 set in setup, the tap is refused.
		checkInManager.init(fragmentManager.getFragments().get(0).getActivity());
		AppPreferences.setCheckinCount(25);
		Dialog dialog = openDialog(1).getDialog();
		
		dialog.findViewById(R.id.check_in_button).performClick();
		
		// The refusal shows right after the tap with no wait on the router, and the button turns
		// into Close.
		assertTrue(text(dialog, R.id.check_in_message).startsWith("You have checked in 25 times today"));
		assertEquals("Close", text(dialog, R.id.check_in_button));
	}
}
