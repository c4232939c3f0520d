package com.garrilin.cricketrewards.model.venue;

import android.location.Location;

/**
 * A venue from the places answer. Its distance (whole meters) is from the user's location, first
 * as the server measured it, then as CheckInManager measures it again for each new fix.
 */
public class Venue {
	private final String id;
	private final String name;
	private final Location location;
	private int distance;
	
	public Venue(String id, String name, double latitude, double longitude, int distance) {
		this.id = id;
		this.name = name;
		this.location = new Location("venue");
		this.location.setLatitude(latitude);
		this.location.setLongitude(longitude);
		this.distance = distance;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public int getDistance() {
		return distance;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}
}
