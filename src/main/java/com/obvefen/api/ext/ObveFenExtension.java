package com.obvefen.api.ext;

import android.location.Location;

import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.core.places.PlacesController;
import com.obvefen.core.session.SessionEvents;
import com.obvefen.net.RequestType;
import com.obvefen.net.request.RequestKind;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Places requests and the portal's state. Each places answer is kept (getPlacesResponse, with the
 * errors shape when it was refused or didn't come, and getRequestType) and onMPlacesUpdated is
 * dispatched; a refusal is told through onSessionFailed as well.
 */
public class ObveFenExtension {

    private int bonusPoints;
    private Map<String, String> internalAppPaths = Collections.emptyMap();
    private RequestType requestType;
    private Map<String, Object> placesResponse = Collections.emptyMap();
    private String adUnitId = "";
    private String offerId = "";
    private boolean backButtonVisible;
    private boolean portalLoader;
    private PlacesController controller;

    /** The bonus the server granted at the session's start; the app sets it back to 0 once shown. */
    public int getBonusPoints() {
        return bonusPoints;
    }

    public void setBonusPoints(final int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    /** The app's portal paths by name, from the session's start answer. */
    public Map<String, String> getInternalAppPaths() {
        return internalAppPaths;
    }

    public void setInternalAppPaths(final Map<String, String> internalAppPaths) {
        this.internalAppPaths = Collections.unmodifiableMap(new LinkedHashMap<String, String>(internalAppPaths));
    }

    /** The kind of the last places answer, or null before the first. */
    public RequestType getRequestType() {
        return requestType;
    }

    /** The parsed JSON of the last places answer. */
    public Map<String, Object> getPlacesResponse() {
        return placesResponse;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId == null ? "" : adUnitId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(final String offerId) {
        this.offerId = offerId == null ? "" : offerId;
    }

    /** Whether the portal can go back a page. */
    public boolean getBackButtonVisibility() {
        return backButtonVisible;
    }

    /** Whether a portal page is loading. */
    public boolean shouldPresentPortalLoader() {
        return portalLoader;
    }

    /** fetchType is the app's FetchType name (INIT, UPDATE, ADUNIT); adUnitId may be empty. */
    public void fetchVenues(final Location location, final String fetchType, final String adUnitId) {
        controller().fetchVenues(location.getLatitude(), location.getLongitude(), fetchType == null ? "" : fetchType,
                adUnitId == null ? "" : adUnitId);
    }

    public void checkIn(final String venueId, final Location location) {
        controller().checkIn(venueId, location.getLatitude(), location.getLongitude());
    }

    public void fetchGiftBox() {
        controller().fetchGiftBox();
    }

    public void claimGiftBox() {
        controller().claimGiftBox();
    }

    public void fetchGiftBoxInfo() {
        controller().fetchGiftBoxInfo();
    }

    public void track(final Location location, final String venueId) {
        controller().track(venueId, location.getLatitude(), location.getLongitude(), false);
    }

    public void trackSeen(final Location location, final String venueId) {
        controller().track(venueId, location.getLatitude(), location.getLongitude(), true);
    }

    public void report(final String venueId, final String reason) {
        controller().report(venueId, reason);
    }

    void setPortalState(final boolean loader, final boolean backButton) {
        portalLoader = loader;
        backButtonVisible = backButton;
    }

    private synchronized PlacesController controller() {
        if (controller == null) {
            controller = new PlacesController(this::onAnswer);
        }
        return controller;
    }

    private void onAnswer(final RequestKind kind, final int status, final Map<String, Object> answer, final ObveFenError error) {
        final RequestType type = (RequestType) kind;
        final Map<String, Object> response;
        if (answer != null) {
            response = answer;
        } else {
            final Map<String, Object> errors = new LinkedHashMap<String, Object>();
            errors.put("code", error.getCode() == null ? "network" : error.getCode());
            errors.put("message", error.getMessage());
            response = new LinkedHashMap<String, Object>();
            response.put("errors", errors);
        }
        final Runnable keep = () -> {
            requestType = type;
            placesResponse = response;
        };
        keep.run();
        if (error != null) {
            SessionEvents.failed(status, error);
        }
        SessionEvents.placesUpdated(keep);
        // Points were earned: the user is fetched again so its change is dispatched.
        if (error == null && (type == RequestType.MP_CLAIM_GIFTBOX || type == RequestType.MP_CHECK_IN && Boolean.TRUE.equals(answer.get("checked_in")))) {
            ObveFen.getInstance().getUser().refresh();
        }
    }
}
