package com.garrilin.cricketrewards.managers;

import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFen;

import java.util.Map;

/**
 * A check-in and, once answered, its result. A successful one counts towards the day's
 * check-ins.
 */
public class CheckIn {
	private boolean successful;
	private String message;
	
	/**
	 * Reads the check-in answer the session keeps: the server's word on it, or its refusal.
	 */
	public void handleResponse(ObveFen session) {
		Map<String, Object> answer = session.getExtension().getPlacesResponse();
		Object errors = answer.get("errors");
		
		successful = Boolean.TRUE.equals(answer.get("checked_in"));
		if (errors instanceof Map)
			message = (String) ((Map<?, ?>) errors).get("message");
		else
			message = (String) answer.get("message");
		
		if (successful)
			AppPreferences.setCheckinCount(AppPreferences.getCheckinCount() + 1);
	}
	
	public boolean isSuccessful() {
		return successful;
	}
	
	/**
	 * The server's message on the check-in, or null before the answer.
	 */
	public String getMessage() {
		return message;
	}
}
