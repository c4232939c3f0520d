package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services (com.google.android.gms.location.FusedLocationProviderApi),
 * which these machines don't have: hands on the device's own fixes from android.location's
 * LocationManager (GPS, at most one per fastest interval) while the client is connected, and the
 * newest last known fix of its providers.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    public Location getLastLocation(final GoogleApiClient client) {
        final LocationManager manager = locationManager(client);
        Location last = null;
        for (final String provider : manager.getAllProviders()) {
            final Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public synchronized PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                }
            }
        };
        listeners.put(listener, forward);
        // Only GPS is asked, with the fastest interval as the minimum time and no minimum
        // distance, so the request's interval and priority go unused; fixes also come on the main
        // looper, where Play services uses the calling thread's looper.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f,
                forward, Looper.getMainLooper());
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(final GoogleApiClient client, final LocationListener listener) {
        final android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    private static LocationManager locationManager(final GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
