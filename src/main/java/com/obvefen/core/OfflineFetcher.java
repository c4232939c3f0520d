package com.obvefen.core;

import android.location.Location;
import android.util.Log;

import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.core.controller.ServiceController;
import com.obvefen.core.geofence.GeofenceController;
import com.obvefen.net.http.HttpResponse;
import com.obvefen.net.request.RequestConfig;
import com.obvefen.net.request.RequestKind;
import com.obvefen.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches the geofence events near a location, from the server or from the url it is given, and
 * hands the answer to GeofenceController. A failed fetch is only logged: the service fetches again on
 * a later location update.
 */
public class OfflineFetcher extends ServiceController {

    private static final String TAG = "ObveFen.OfflineFetcher";
    private static final String EVENTS_URL = ":host/api/v1/apps/:appid/geofence_events";

    private static OfflineFetcher instance;

    /** A fetch of the events, with the url it goes to. */
    static final class EventsRequest implements RequestKind {
        final String url;

        EventsRequest(final String url) {
            this.url = url;
        }
    }

    private OfflineFetcher() {
        super(null);
    }

    public static synchronized OfflineFetcher getInstance() {
        if (instance == null) {
            instance = new OfflineFetcher();
        }
        return instance;
    }

    /**
     * Asks for at most max events within radius meters of the location. A null url means the
     * server's events endpoint; either way the location, radius and max go in the query.
     */
    public void fetchGeofenceEvents(final Location location, final int radius, final int max, final String url) {
        final String base = url != null ? url : EVENTS_URL;
        getHttp(new EventsRequest(base + (base.contains("?") ? "&" : "?") + String.format(Locale.US,
                "latitude=%.6f&longitude=%.6f&radius=%d&max=%d",
                location.getLatitude(), location.getLongitude(), radius, max)), null);
    }

    @Override
    public void baseURL(final RequestConfig config) {
        config.setUrl(((EventsRequest) config.getKind()).url);
    }

    @Override
    public void onComplete(final RequestKind requestKind, final HttpResponse response, final Throwable throwable, final int code, final Map<String, List<String>> headers) {
        if (code != 200) {
            Log.e(TAG, "Geofence events fetch failed: " + code + " " + response.getBody());
            return;
        }
        final JSONObject json;
        try {
            json = new JSONObject(response.getBody());
        } catch (final JSONException e) {
            Log.e(TAG, "Malformed geofence events: " + response.getBody(), e);
            return;
        }
        final GeofenceController manager = GeofenceController.getInstance(ObveFen.getInstance().getApplicationContext());
        if (manager != null) {
            manager.onEventsResponse(new ApiResponse(json));
        }
    }

    @Override
    public void onRequestFailed(final ObveFenError error, final Object userData) {
        Log.e(TAG, "Geofence events fetch failed: " + error.getMessage());
    }
}
