/*
 * A SessionListener that stands in for MainActivity.onMPlacesUpdated in tests. Once registered
 * under a fixed name, it reads the extension's current request type on each places answer, calls
 * that type's manager handler, and only then records the type. Because the record follows the
 * handler, await returns only after the manager has taken in the answer. The other session
 * callbacks do nothing.
 */
package com.garrilin.cricketrewards.managers;

import com.obvefen.api.AchievementData;
import com.obvefen.api.ObveFen;
import com.obvefen.api.SessionListener;
import com.obvefen.api.User;
import com.obvefen.core.session.SessionEvents;
import com.obvefen.net.RequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.Wait;

/**
 * Hands each places answer to its manager as MainActivity.onMPlacesUpdated does, and counts the
 * answers by type. Register it in a test, remove it after.
 */
public class PlacesRouter implements SessionListener {
	/**
	 * Synchronized so that counting can run on whichever thread polls while answers are added.
	 */
	private final List<RequestType> answers = Collections.synchronizedList(new ArrayList<RequestType>());
	
	public static PlacesRouter register() {
		PlacesRouter router = new PlacesRouter();
		// Registered under a fixed name, and remove() drops the listener by that same name.
		SessionEvents.getRegistry().register("places router", router);
		return router;
	}
	
	public void remove() {
		SessionEvents.getRegistry().remove("places router");
	}
	
	public int count(RequestType type) {
		return Collections.frequency(answers, type);
	}
	
	/** Waits until n answers of the type have been handled in all. */
	public void await(RequestType type, int n) {
		// Counts answers of that type since the router was registered, not since the last await;
		// tests pass a running total.
		Wait.until(() -> count(type) >= n);
	}
	
	@Override
	public void onMPlacesUpdated(ObveFen session) {
		RequestType type = session.getExtension().getRequestType();
		// Both track types go to TrackingManager. Every RequestType value has a case here.
		switch (type) {
		case MP_FETCH_VENUE: VenueManager.getInstance().handleResponse(session); break;
		case MP_FETCH_GIFTBOX: GiftBoxManager.getInstance().handleFetchResponse(session); break;
		case MP_CHECK_IN: CheckInManager.getInstance().getCheckIn().handleResponse(session); break;
		case MP_CLAIM_GIFTBOX: GiftBoxManager.getInstance().handleClaimResponse(session); break;
		case MP_GIFTBOX_INFO: GiftBoxManager.getInstance().handleInfoResponse(session); break;
		case MP_TRACK: case MP_TRACK_SEEN: TrackingManager.getInstance().handleResponse(session); break;
		case MP_REPORT: ReportManager.getInstance().handleResponse(session); break;
		}
		answers.add(type);
	}
	
	@Override
	public void onSessionStateChanged(ObveFen session, ObveFen.State state) { }
	
	@Override
	public void onSessionFailed(ObveFen session, int errorCode) { }
	
	@Override
	public void onUserUpdated(ObveFen session, User user) { }
	
	@Override
	public void onUnclaimedAchievement(ObveFen session, AchievementData achievement) { }
	
	@Override
	public void onPortalUpdated(ObveFen session) { }
}
