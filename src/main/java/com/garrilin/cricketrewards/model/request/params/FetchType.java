package com.garrilin.cricketrewards.model.request.params;

/**
 * Why venues are fetched: INIT when the main screen starts, UPDATE when the user moves, ADUNIT for
 * the venues of the ad unit the portal named. Its name is sent as the SDK's fetch type.
 */
public enum FetchType {
	INIT,
	UPDATE,
	ADUNIT
}
