package com.garrilin.cricketrewards.managers;

import com.obvefen.api.ObveFen;

import java.util.Map;

/**
 * Keeps the last track answer, tracked or seen: {"tracked": true, "venue_id": ...}, or its refusal.
 */
public class TrackingManager {
	private static TrackingManager instance;
	
	private Map<String, Object> answer;
	
	public static synchronized TrackingManager getInstance() {
		if (instance == null) {
			instance = new TrackingManager();
		}
		return instance;
	}
	
	public void handleResponse(ObveFen session) {
		answer = session.getExtension().getPlacesResponse();
	}
	
	public Map<String, Object> getAnswer() {
		return answer;
	}
}
