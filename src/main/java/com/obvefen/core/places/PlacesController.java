/*
 * Builds the path and, for POSTs, the body of each places request, then passes them with the HTTP
 * method and a RequestType to the inherited request method; GETs pass a null body.
 */
package com.obvefen.core.places;

import android.net.Uri;

import com.obvefen.core.session.JsonController;
import com.obvefen.net.RequestType;

/**
 * The places requests, one for each kind of places answer.
 */
public class PlacesController extends JsonController {

    public PlacesController(final Callback callback) {
        super(callback);
    }

    public void fetchVenues(final double latitude, final double longitude, final String fetchType, final String adUnitId) {
        // Doubles use Java's default string form, e.g. 52.5 gives "lat=52.5", while the two
        // strings are percent-encoded so an "&" or space can't split the query.
        request("GET", RequestType.MP_FETCH_VENUE, "places/venues?lat=" + latitude + "&lng=" + longitude
                + "&fetch_type=" + Uri.encode(fetchType) + "&ad_unit_id=" + Uri.encode(adUnitId), null);
    }

    public void checkIn(final String venueId, final double latitude, final double longitude) {
        request("POST", RequestType.MP_CHECK_IN, venue(venueId, "check_in"), body("latitude", latitude, "longitude", longitude));
    }

    public void fetchGiftBox() {
        request("GET", RequestType.MP_FETCH_GIFTBOX, "places/giftbox", null);
    }

    public void claimGiftBox() {
        // Unlike the GETs, this POST sends body() with no pairs rather than null.
        request("POST", RequestType.MP_CLAIM_GIFTBOX, "places/giftbox/claim", body());
    }

    public void fetchGiftBoxInfo() {
        request("GET", RequestType.MP_GIFTBOX_INFO, "places/giftbox/info", null);
    }

    public void track(final String venueId, final double latitude, final double longitude, final boolean seen) {
        // seen selects both the RequestType and the last path segment: true gives MP_TRACK_SEEN
        // with ".../seen", false gives MP_TRACK with ".../track".
        request("POST", seen ? RequestType.MP_TRACK_SEEN : RequestType.MP_TRACK, venue(venueId, seen ? "seen" : "track"),
                body("latitude", latitude, "longitude", longitude));
    }

    public void report(final String venueId, final String reason) {
        request("POST", RequestType.MP_REPORT, venue(venueId, "report"), body("reason", reason));
    }

    /**
     * Uri.encode also escapes "/", so an id "a/b" stays one segment: "places/venues/a%2Fb/report".
     */
    private static String venue(final String venueId, final String action) {
        return "places/venues/" + Uri.encode(venueId) + "/" + action;
    }
}
