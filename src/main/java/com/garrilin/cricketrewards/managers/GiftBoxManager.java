package com.garrilin.cricketrewards.managers;

import android.content.Context;

import com.garrilin.cricketrewards.util.AppPreferences;
import com.obvefen.api.ObveFen;

import java.util.Map;

/**
 * The user's gift box: each of its answers (fetch, claim, info) is kept as it comes. The info and
 * claim answers also keep the box's unlock time in giftbox_unlock_time, in epoch seconds as
 * AppPreferences' time helpers read it.
 */
public class GiftBoxManager {
	private static GiftBoxManager instance;
	
	private Map<String, Object> answer;
	
	public static synchronized GiftBoxManager getInstance() {
		if (instance == null) {
			instance = new GiftBoxManager();
		}
		return instance;
	}
	
	/**
	 * Asks the signed-in user's gift box info. The context is not held.
	 */
	public void init(Context context) {
		if (ObveFen.getInstance().getUser().isRegistered())
			ObveFen.getInstance().getExtension().fetchGiftBoxInfo();
	}
	
	public void handleFetchResponse(ObveFen session) {
		answer = session.getExtension().getPlacesResponse();
	}
	
	public void handleClaimResponse(ObveFen session) {
		keepWithUnlockTime(session);
	}
	
	public void handleInfoResponse(ObveFen session) {
		keepWithUnlockTime(session);
	}
	
	/**
	 * The last gift box answer: {"giftbox": {...}}, or the errors shape when it was refused.
	 */
	public Map<String, Object> getAnswer() {
		return answer;
	}
	
	private void keepWithUnlockTime(ObveFen session) {
		answer = session.getExtension().getPlacesResponse();
		Object giftBox = answer.get("giftbox");
		
		if (giftBox instanceof Map) {
			Object unlockTime = ((Map<?, ?>) giftBox).get("unlock_time");
			if (unlockTime instanceof Number)
				AppPreferences.setLongPref("giftbox_unlock_time", ((Number) unlockTime).longValue() / 1000);
		}
	}
}
