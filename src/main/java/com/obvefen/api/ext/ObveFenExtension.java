package com.obvefen.api.ext;

import android.location.Location;

import com.obvefen.net.p;

import java.util.Map;

/**
 * SKELETON (contract only). Places requests and the portal's state. Each places answer is kept
 * (getPlacesResponse, getRequestType) and onMPlacesUpdated is dispatched.
 */
public class ObveFenExtension {
    public int getBonusPoints() { return 0; }
    public void setBonusPoints(final int bonusPoints) { }
    public Map<String, String> getInternalAppPaths() { return null; }
    public p getRequestType() { return null; }
    /** The parsed JSON of the last places answer. */
    public Map<String, Object> getPlacesResponse() { return null; }
    public String getAdUnitId() { return ""; }
    public void setAdUnitId(final String adUnitId) { }
    public String getOfferId() { return ""; }
    public void setOfferId(final String offerId) { }
    public boolean getBackButtonVisibility() { return false; }
    public boolean shouldPresentPortalLoader() { return false; }
    /** fetchType is the app's FetchType name (INIT, UPDATE, ADUNIT); adUnitId may be empty. */
    public void fetchVenues(final Location location, final String fetchType, final String adUnitId) { }
    public void checkIn(final String venueId, final Location location) { }
    public void fetchGiftBox() { }
    public void claimGiftBox() { }
    public void fetchGiftBoxInfo() { }
    public void track(final Location location, final String venueId) { }
    public void trackSeen(final Location location, final String venueId) { }
    public void report(final String venueId, final String reason) { }
}
