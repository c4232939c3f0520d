package com.garrilin.cricketrewards.view.maps;

/**
 * The main screen rebuilds the check-in page and fetches the venues again.
 */
public interface MapListener {
	void refreshMap();
}
