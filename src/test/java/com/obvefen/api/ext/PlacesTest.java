/*
 * Checks the extension's places requests against a rewards server started for each test: fetching
 * venues, checking in, the gift box, and tracking and reporting venues. Each request's answer
 * comes back as a places event tagged with the extension's current request type. The answer itself
 * is read from a single response the extension holds, so each test reads it right after that event
 * arrives and before sending the next request.
 */
package com.obvefen.api.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.location.Location;

import com.obvefen.net.RequestType;

import rewardsserver.PlacesRoutes;
import testsupport.SessionTestBase;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends SessionTestBase {

    /**
     * Only latitude and longitude are set; "test" is just the provider name the Location carries.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Every request in these tests is sent from this one position, so "lords" is the venue it
     * stands at.
     */
    private final Location lords = at(51.5296, -0.1726);

    /**
     * Events build up over a test, so n is a running total for that type: the second check-in
     * waits for 2, not 1. The request-type check makes sure the shared response belongs to this
     * request and not to a later one.
     */
    private Map<String, Object> answer(RequestType type, int n) {
        await("places " + type, n);
        assertEquals(type, session.getExtension().getRequestType());
        return session.getExtension().getPlacesResponse();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fetchesTheNearestVenuesFirstAndThoseOfAnAdUnit() {
        // A null ad unit with "INIT" asks for every nearby venue: four, with the one at this
        // position first.
        session.getExtension().fetchVenues(lords, "INIT", null);
        List<Map<String, Object>> venues = (List<Map<String, Object>>) answer(RequestType.MP_FETCH_VENUE, 1).get("venues");
        assertEquals(4, venues.size());
        assertEquals("lords", venues.get(0).get("id"));
        // The loop starts at 1 so that each venue can be compared with the one before it; together
        // the comparisons prove the distances never decrease.
        for (int i = 1; i < venues.size(); i++)
            assertTrue((Double) venues.get(i - 1).get("distance") <= (Double) venues.get(i).get("distance"));

        // Giving the ad unit "pub_pints" narrows the answer to that unit's two venues.
        session.getExtension().fetchVenues(lords, "ADUNIT", "pub_pints");
        venues = (List<Map<String, Object>>) answer(RequestType.MP_FETCH_VENUE, 2).get("venues");
        assertEquals(2, venues.size());
        assertEquals("lords-tavern", venues.get(0).get("id"));
    }

    @Test
    public void checksInOnlyNearAKnownVenueAndCreditsThePoints() {
        startOnline();
        signUp("fay@example.com");
        ObveFenExtension extension = session.getExtension();
        // An unknown venue is answered with an error map. The same request is also reported
        // through onSessionFailed as 404, and that event is awaited too.
        extension.checkIn("nowhere", lords);
        assertEquals("venue_not_found", map(answer(RequestType.MP_CHECK_IN, 1).get("errors")).get("code"));
        await("failed 404", 1);

        // "oval" is a known venue, but it is not near this position, so the server answers without
        // an error yet does not check in.
        extension.checkIn("oval", lords);
        assertEquals(false, answer(RequestType.MP_CHECK_IN, 2).get("checked_in"));

        // A valid check-in also unlocks the first_check_in achievement. The user's balance then
        // reads 20.
        extension.checkIn("lords", lords);
        assertEquals(true, answer(RequestType.MP_CHECK_IN, 3).get("checked_in"));
        await("achievement first_check_in", 1);
        assertEquals(20, session.getUser().getPoints());

        // A second check-in at the same venue is refused.
        extension.checkIn("lords", lords);
        assertEquals(false, answer(RequestType.MP_CHECK_IN, 4).get("checked_in"));
    }

    @Test
    public void claimsAGiftBoxOnlyOnceItUnlocks() {
        startOnline();
        signUp("gus@example.com");
        ObveFenExtension extension = session.getExtension();
        // Before any gift box has been fetched, the info request is still answered, and a 404
        // failure is reported as well.
        extension.fetchGiftBoxInfo();
        answer(RequestType.MP_GIFTBOX_INFO, 1);
        await("failed 404", 1);
        extension.fetchGiftBox();
        // An unlock_time later than now means the box is still locked, so the claim below must
        // fail with giftbox_locked.
        assertTrue((Double) map(answer(RequestType.MP_FETCH_GIFTBOX, 1).get("giftbox")).get("unlock_time") > System.currentTimeMillis());
        extension.claimGiftBox();
        assertEquals("giftbox_locked", map(answer(RequestType.MP_CLAIM_GIFTBOX, 1).get("errors")).get("code"));

        // A new user is signed up to get a fresh gift box. The type count goes on at 2 because
        // events are not reset between users.
        session.getUser().clear();
        signUp("hal@example.com");
        long delay = PlacesRoutes.giftBoxDelayMillis;
        // The delay is a static field on the server routes. Setting it to 0 makes the new box
        // unlock at once, and the finally block puts the old value back even if the fetch fails,
        // so the change can't carry into other tests.
        PlacesRoutes.giftBoxDelayMillis = 0;
        try {
            extension.fetchGiftBox();
            answer(RequestType.MP_FETCH_GIFTBOX, 2);
        } finally {
            PlacesRoutes.giftBoxDelayMillis = delay;
        }
        extension.claimGiftBox();
        assertEquals(true, map(answer(RequestType.MP_CLAIM_GIFTBOX, 2).get("giftbox")).get("claimed"));
        extension.fetchGiftBoxInfo();
        assertEquals(true, map(answer(RequestType.MP_GIFTBOX_INFO, 2).get("giftbox")).get("claimed"));
        // The credited points reach the user later than the claim answer, so the balance is polled
        // until it reads 25.
        testsupport.Wait.until(() -> session.getUser().getPoints() == 25);
    }

    @Test
    public void keepsEachTrackAndReportAnswerWithItsType() {
        // No session is started here: tracking and reporting are answered without a signed-in
        // user.
        ObveFenExtension extension = session.getExtension();
        extension.track(lords, "lords");
        assertEquals("lords", answer(RequestType.MP_TRACK, 1).get("venue_id"));
        extension.trackSeen(lords, "oval");
        assertEquals("oval", answer(RequestType.MP_TRACK_SEEN, 1).get("venue_id"));
        extension.report("oval", "closed");
        assertEquals(true, answer(RequestType.MP_REPORT, 1).get("reported"));
        // A reason made only of whitespace is rejected with invalid_reason.
        extension.report("oval", " ");
        assertEquals("invalid_reason", map(answer(RequestType.MP_REPORT, 2).get("errors")).get("code"));
    }
}
