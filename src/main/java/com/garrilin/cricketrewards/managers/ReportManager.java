/*
 * One shared instance stores the map the session's places answer gives on each handleResponse;
 * getAnswer returns the last one, or null until the first.
 */
package com.garrilin.cricketrewards.managers;

import com.obvefen.api.ObveFen;

import java.util.Map;

/**
 * Keeps the last report answer: {"reported": true}, or its refusal.
 */
public class ReportManager {
	private static ReportManager instance;
	
	private Map<String, Object> answer;
	
	public static synchronized ReportManager getInstance() {
		// Made on first use; the lock keeps it to one.
		if (instance == null) {
			instance = new ReportManager();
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
