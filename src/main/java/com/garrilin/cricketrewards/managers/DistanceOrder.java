/*
 * Sorts venues by whole-meter distance, nearest first, as CheckInManager.setVenues needs.
 */
package com.garrilin.cricketrewards.managers;

import com.garrilin.cricketrewards.model.venue.Venue;

import java.util.Comparator;

/**
 * Nearest venue first.
 */
class DistanceOrder implements Comparator<Venue> {
	@Override
	public int compare(Venue a, Venue b) {
		// Ties give 0, and Collections.sort keeps tied venues in their given order.
		return Integer.compare(a.getDistance(), b.getDistance());
	}
}
