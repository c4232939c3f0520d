/*
 * Orders geofence events by their stored distance, nearest first, so the list can be sorted before
 * it is trimmed to its closest entries.
 */
package com.obvefen.core.geofence;

import com.obvefen.api.geofence.data.GeofenceEvent;

import java.util.Comparator;

/**
 * DistanceComparator
 * <p/>
 * A comparator that compares two GeofenceEvent types
 *
 */
class DistanceComparator implements Comparator<GeofenceEvent> {

    final GeofenceController manager;

    DistanceComparator(GeofenceController manager) {
        this.manager = manager;
    }

    @Override
    public int compare(GeofenceEvent e1, GeofenceEvent e2) {
        return compareDistance(e1, e2);
    }

    public int compareDistance(GeofenceEvent e1, GeofenceEvent e2) {
        // Float.compare gives a total order: NaN sorts after every number, and -0.0 sorts before
        // 0.0.
        return Float.compare(e1.getDistance(), e2.getDistance());
    }
}
